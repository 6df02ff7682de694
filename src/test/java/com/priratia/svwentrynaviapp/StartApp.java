/*
 * Reads launch options from system properties and applies them in a fixed order: proxy first, then
 * permissions, Wi-Fi, location and picture folders on a new Phone, and only then the chosen
 * activity, so all of them are in place when the screen opens. After a first run(1), the
 * semicolon-separated steps are replayed through step, and a final run lasts as long as the
 * seconds option says. It then writes a screenshot and prints the top activity, visible texts,
 * toasts, notifications and started intents. extras turns a comma-separated spec into Intent
 * extras and hands new:Class(...) values to construct.
 */
package com.priratia.svwentrynaviapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * The start command: opens a screen of the app under Robolectric as a phone would, runs the given
 * user steps and prints what the phone shows. Options are system properties (see README):
 * screen, extras, grant, wifi, gps, proxy, pictures, steps, seconds, shot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Treats an unset property and an empty one alike and returns fallback for both, so -Dname=
     * with nothing after it acts as if the option were missing.
     */
    private static String option(String name, String fallback) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @Test
    public void start() throws Exception {
        String proxy = option("proxy", null);
        // The value is split at its last colon, so proxyhost:3128 gives host proxyhost and port
        // 3128. A value without a colon makes lastIndexOf return -1, and substring(0, -1) then
        // throws.
        if (proxy != null) {
            System.setProperty("http.proxyHost", proxy.substring(0, proxy.lastIndexOf(':')));
            System.setProperty("http.proxyPort", proxy.substring(proxy.lastIndexOf(':') + 1));
        }
        Phone phone = new Phone();
        String grant = option("grant", "false");
        // grant=all grants every permission the app requests up front and, below, also grants on
        // request. grant=true only grants on request. The default false does neither.
        if (grant.equals("all")) {
            phone.grant(phone.app.getPackageManager().getPackageInfo(phone.app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        if (grant.equals("true") || grant.equals("all")) {
            phone.grantOnRequest();
        }
        String wifi = option("wifi", null);
        if (wifi != null) {
            phone.wifi(wifi);
        }
        String gps = option("gps", null);
        if (gps != null) {
            // Two doubles split at the comma: 31.2,121.5 calls gps(31.2, 121.5). A value with no
            // comma fails on latLng[1].
            String[] latLng = gps.split(",");
            phone.gps(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        }
        String pictures = option("pictures", null);
        if (pictures != null) {
            // A comma list of folder:count pairs, each split at its first colon.
            // DCIM/Camera:2,Pictures/Screenshots:1 calls pictures twice.
            for (String folder : pictures.split(",")) {
                phone.pictures(folder.substring(0, folder.indexOf(':')), Integer.parseInt(folder.substring(folder.indexOf(':') + 1)));
            }
        }
        // A screen that starts with com. or contains .com. is used as a full class name. Any other
        // screen is put under the app package, so the default base.MainActivity is looked up as
        // that package's base.MainActivity class.
        String screen = option("screen", "base.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                screen.contains(".com.") || screen.startsWith("com.") ? screen : "com.priratia.svwentrynaviapp." + screen);
        phone.start(cls, extras(option("extras", null)));
        // The first run(1) lets the started screen finish opening before any step touches its
        // views.
        phone.run(1);
        String steps = option("steps", null);
        if (steps != null) {
            // Steps are trimmed, so spaces after the semicolons are allowed, as in click:a; back.
            for (String step : steps.split(";")) {
                step(phone, step.trim());
            }
        }
        // The final wait is parsed as a double and defaults to 2, so fractions such as 0.5 work.
        phone.run(Double.parseDouble(option("seconds", "2")));

        File shot = new File(option("shot", "target/screen.png"));
        phone.screenshot(shot);
        Activity top = phone.top();
        System.out.println("== top activity: " + (top == null ? "(none: the app's screens are closed)" : top.getClass().getName()));
        System.out.println("== visible texts:");
        for (String text : phone.texts()) {
            // A multi-line text is printed on one line, with " / " where each line break was.
            System.out.println("   " + text.replace("\n", " / "));
        }
        System.out.println("== toasts: " + phone.toasts());
        System.out.println("== notifications:");
        // Notifications are read through Robolectric's shadow of the NotificationManager. A title
        // or text extra that was never set prints as null.
        for (Notification posted : org.robolectric.Shadows.shadowOf(phone.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("   " + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("== started:");
        for (String started : phone.started) {
            System.out.println("   " + started);
        }
        System.out.println("== screenshot: " + shot.getAbsolutePath());
    }

    /**
     * Maps a view id name such as btn_feedback_send to its resource id in the app package.
     * getIdentifier returns 0 for an unknown name, and that 0 is turned into an exception so a
     * typo stops the run instead of looking up id 0.
     */
    private static int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.priratia.svwentrynaviapp");
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /**
     * A step has the form verb[:name[#index][=value]]. For example, click:id_item_image#2 gives
     * verb click and index 2; text:edt_feedback=hello gives name edt_feedback and value hello;
     * back has an empty arg, name and value.
     */
    private static void step(Phone phone, String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        // Only click removes the #index part before calling id. The other verbs pass the whole
        // name, so a # in their name makes the lookup fail.
        int index = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 0;
        // As on a phone, a tap on a disabled view does nothing.
        boolean disabled = verb.equals("click") && !phone.find(id(name.replaceAll("#.*", "")), index).isEnabled();
        // The disabled check runs before this print so that the log line can say a tap was
        // skipped.
        System.out.println("== step " + step + (disabled ? " (disabled: not tapped)" : ""));
        switch (verb) {
            case "click":
                if (!disabled) {
                    phone.click(id(name.replaceAll("#.*", "")), index);
                }
                break;
            case "text":
                phone.text(id(name), value);
                break;
            case "enter":
                phone.enter(id(name));
                break;
            case "hold":
                phone.hold(id(name), Double.parseDouble(value));
                break;
            case "drag":
                phone.drag(id(name), Float.parseFloat(value));
                break;
            case "item":
                phone.item(id(name), Integer.parseInt(value));
                break;
            case "back":
                phone.back();
                break;
            case "wait":
                // wait takes its seconds from the whole arg and returns early, so it skips the
                // extra 0.5 run that every other step gets.
                phone.run(Double.parseDouble(arg));
                return;
            case "wifi":
                // wifi:off passes null and turns Wi-Fi off. Any other arg is used as the network
                // name.
                phone.wifi("off".equals(arg) ? null : arg);
                break;
            case "hotspot":
                // Only the exact arg on turns the hotspot on. Anything else, even ON, turns it
                // off.
                phone.hotspot("on".equals(arg));
                break;
            case "gps":
                String[] latLng = arg.split(",");
                phone.gps(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                break;
            case "locale":
                phone.locale(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // After each step, half a second of pending work runs so that the next step and the final
        // report see its effects.
        phone.run(0.5);
    }

    /**
     * key=value pairs split by ','. true/false give a boolean, whole numbers an int, and
     * new:Class(a|b|c) an object built by the constructor with that many arguments (for the
     * Serializable extras); anything else a String.
     */
    static Intent extras(String spec) throws Exception {
        // A null spec returns an Intent with no extras.
        Intent intent = new Intent();
        if (spec == null) {
            return intent;
        }
        // A comma is a split point only if no ')' follows before the next '('. So
        // a=1,p=new:Poi(x,y|2.5) gives a=1 and p=new:Poi(x,y|2.5), with the comma inside the
        // brackets kept.
        for (String pair : spec.split(",(?![^(]*\\))")) {
            // The pair is split at its first '=', so the value may itself contain '='. A pair with
            // no '=' makes substring throw.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.startsWith("new:")) {
                // The result is cast to Serializable, so a built object of any other class throws
                // ClassCastException.
                intent.putExtra(key, (Serializable) construct(value.substring(4)));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /**
     * Uses the first public constructor whose parameter count equals the number of |-separated
     * arguments, and converts each argument to that parameter's type.
     */
    private static Object construct(String spec) throws Exception {
        String className = spec.substring(0, spec.indexOf('('));
        // The limit of -1 keeps trailing empty strings. X(a|) gives two arguments, "a" and "". X()
        // gives one empty argument, so it only matches a one-parameter constructor.
        String[] args = spec.substring(spec.indexOf('(') + 1, spec.lastIndexOf(')')).split("\\|", -1);
        Class<?> cls = Class.forName(className.startsWith("com.") ? className : "com.priratia.svwentrynaviapp." + className);
        for (Constructor<?> constructor : cls.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Only double, long and int parameters are parsed. Every other parameter gets the
                // raw String, so a constructor that needs some other type fails inside
                // newInstance.
                values[i] = types[i] == double.class ? Double.parseDouble(args[i])
                        : types[i] == long.class ? Long.parseLong(args[i])
                        : types[i] == int.class ? Integer.parseInt(args[i]) : args[i];
            }
            return constructor.newInstance(values);
        }
        // Reached only when no public constructor has the same number of parameters as there are
        // arguments.
        throw new IllegalArgumentException("no constructor for " + spec);
    }

}
