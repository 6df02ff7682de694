/*
 * Runs the app's activities and services inside Robolectric and plays the user's part against
 * them. The constructor restores every static field to its first-loaded value and then binds the
 * two services. start() and launch() push ActivityControllers onto a stack, with a matching list
 * of request codes. Each user action ends with settle(), which drains the intents the app started,
 * launches the app's own activities, pops finished ones with their results, and answers recorded
 * permission requests until a round changes nothing. run() advances the looper clock in 100 ms
 * steps and repeats any GPS location, while find, texts, back and screenshot read the attached
 * windows from WindowManagerGlobal.
 */
package com.priratia.svwentrynaviapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priratia.svwentrynaviapp.about.update.DownloadService;
import com.priratia.vwentrynaviapp.core.connect.ViwiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import com.priratia.svwentrynaviapp.about.update.MyApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The phone around the app under Robolectric: a small activity stack that starts the app's
 * activities as Android would (results included), the bound services, permissions, Wi-Fi, hotspot,
 * GPS and locale, and the user's taps. Used by StartApp and by the tests.
 */
@SuppressWarnings("unchecked")
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Activities in launch order, top last; entry i pairs with requestCodes entry i, so both lists
     * are always pushed and removed together.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * -1 marks an activity started by start() rather than for a result, and finishAt then delivers
     * no onActivityResult for it.
     */
    private final List<Integer> requestCodes = new ArrayList<>();

    /** Every intent the app started, in order, as "action/component" text. */
    public final List<String> started = new ArrayList<>();

    /** The same intents themselves (e.g. to read a share intent's text). */
    public final List<Intent> intents = new ArrayList<>();

    /**
     * False by default: requests are then recorded in permissionRequests but left unanswered.
     */
    private boolean grantOnRequest;

    /** Permission requests the app really made (a second one while one is open is dropped by Android). */
    private final List<Object[]> permissionRequests = new ArrayList<>();

    /**
     * Template location repeated by sendGpsFix; while it is null nothing is sent.
     */
    private Location gpsFix;

    /**
     * Looper uptime of the last location sent; gps() sets it to 0 so the first one goes out at
     * once.
     */
    private long lastFixAt;

    /** The app's static fields as first loaded, so that each test starts from a fresh app. */
    private static Map<Field, Object> initialStatics;

    /**
     * Statics are reset before binding, so the services created here start from the first-loaded
     * values and not from an earlier test's.
     */
    public Phone() {
        resetStatics();
        bindService(DownloadService.class);
        bindService(ViwiService.class);
    }

    /**
     * The first call only records and later calls restore. A collection is recorded as {the same
     * instance, a copy of its contents}, and restoring refills that very instance, so code still
     * holding a reference to it sees the reset too.
     */
    private static void resetStatics() {
        if (initialStatics != null) {
            initialStatics.forEach((field, value) -> {
                try {
                    if (value instanceof Object[]) {
                        Object[] saved = (Object[]) value;
                        ((Collection<Object>) saved[0]).clear();
                        ((Collection<Object>) saved[0]).addAll((Collection<Object>) saved[1]);
                        value = saved[0];
                    }
                    // Static field, so there is no receiver object.
                    field.set(null, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            return;
        }
        initialStatics = new HashMap<>();
        try {
            // Finds the compiled classes root through MyApp's class file, which needs no
            // hard-coded build path.
            String myApp = MyApp.class.getName().replace('.', '/') + ".class";
            Path classes = Paths.get(Phone.class.getClassLoader().getResource(myApp).toURI());
            // One getParent per path segment: a/b/MyApp.class has three segments, so three steps
            // lead from .../a/b/MyApp.class back to the root.
            for (String ignored : myApp.split("/")) {
                classes = classes.getParent();
            }
            // Only classes under com/priratia are scanned; the walk stream holds open directories,
            // hence try-with-resources.
            try (Stream<Path> files = Files.walk(classes.resolve("com/priratia"))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    // Initializing each class (true) runs its static initializers first, so the
                    // snapshot holds the values as first loaded.
                    Class<?> cls = Class.forName(name, true, Phone.class.getClassLoader());
                    for (Field field : cls.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // Final fields cannot be set back, and MyApp's statics are left as they
                        // are across tests.
                        if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || cls == MyApp.class) {
                            continue;
                        }
                        field.setAccessible(true);
                        Object value = field.get(null);
                        initialStatics.put(field, value instanceof Collection
                                ? new Object[]{value, new ArrayList<>((Collection<?>) value)} : value);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Real service, real binder: bindService() in the app gets what onBind returns. */
    private void bindService(Class<? extends android.app.Service> cls) {
        Intent intent = new Intent(app, cls);
        // The shadow application hands the binder from the created service's own onBind to any
        // bindService call with an equal intent.
        ServiceController<? extends android.app.Service> controller = Robolectric.buildService(cls, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                controller.get().onBind(intent));
    }

    /** Permission requests are answered as a user tapping "Allow". */
    public Phone grantOnRequest() {
        grantOnRequest = true;
        return this;
    }

    /**
     * Grants at once with no request; answerPermissions uses it too, so checkSelfPermission agrees
     * with the answer it sends.
     */
    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * A null intent becomes an empty one. The activity is pushed with request code -1, and the
     * method returns the top, which is an existing singleTop instance if launch reused one.
     */
    public Activity start(Class<? extends Activity> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(app, cls);
        launch(intent, -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Pauses the current top first, as Android does before the next activity comes up.
     */
    private void launch(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // A singleTop activity already on top gets onNewIntent and a resume instead of a
            // second instance, keeping its first request code.
            if (top() != null && top().getClass() == cls && app.getPackageManager().getActivityInfo(
                    intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                stack.get(stack.size() - 1).newIntent(intent).resume();
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            // setup() drives create, start, postCreate, resume and visible in one go.
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes every screen, top first, as when the app's task is removed. */
    public void closeAll() {
        // Top first, skipping activities already destroyed, so each one is destroyed only once.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        stack.clear();
        requestCodes.clear();
    }

    /** Starts what the app asked to start, closes what finished, answers permission requests. */
    private void settle() {
        // Each round idles the main looper, then handles started intents, at most one finished
        // activity and one permission answer. It returns at the first round with no change, and
        // stops after 20 rounds in any case, so screens that keep restarting each other cannot
        // loop forever.
        for (int guard = 0; guard < 20; guard++) {
            ShadowLooper.idleMainLooper();
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // One list of started intents for the whole app; any activity's shadow reads it.
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                // Takes the matching entry off the application's plain started-intent queue as
                // well, so both queues advance together.
                shadowOf(app).getNextStartedActivity();
                started.add(describe(next.intent));
                intents.add(next.intent);
                // Only the app's own activities are launched. Other intents are just recorded, and
                // a permission request is stored with the activity that holds it open.
                if (isOwnActivity(next.intent)) {
                    launch(next.intent, next.requestCode);
                    changed = true;
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionRequests.add(new Object[]{asker(), next});
                }
            }
            // Removes only one finished activity per round, since removal shifts the indices; the
            // next round catches any others.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    finishAt(i);
                    changed = true;
                    break;
                }
            }
            changed |= answerPermissions();
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Only when the removed entry was the top (i now equals the new size) does the one below get
     * the result and resume; removing from the middle leaves the top alone. For example, with
     * stack [A, B] and B started with code 7, B finishing gives i = 1 = size, so A gets
     * onActivityResult(7, B's code, B's data) and resumes.
     */
    private void finishAt(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity child = controller.get();
        if (!child.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (i > 0 && i == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(i - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
            }
            below.resume();
        }
    }

    /** The activity whose permission request is open (another may have opened on top since). */
    private Activity asker() {
        // Walks down from the top to the activity whose mHasCurrentPermissionsRequest flag is set,
        // falling back to the top if none has it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (ReflectionHelpers.<Boolean>getField(stack.get(i).get(), "mHasCurrentPermissionsRequest")) {
                return stack.get(i).get();
            }
        }
        return top();
    }

    /** Answers the open request through the activity's own result path, so it may ask again. */
    private boolean answerPermissions() {
        // Answers one request per call, oldest first, and only when grantOnRequest is set.
        if (!grantOnRequest || permissionRequests.isEmpty()) {
            return false;
        }
        Object[] request = permissionRequests.remove(0);
        ShadowActivity.IntentForResult asked = (ShadowActivity.IntentForResult) request[1];
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        grant(names);
        // Every permission is reported granted, in the order it was asked.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The "@android:requestPermissions:" who-string routes the answer into Activity's
        // permission-result path, which calls onRequestPermissionsResult and clears the
        // open-request flag, so a later request is not dropped.
        ReflectionHelpers.callInstanceMethod(Activity.class, request[0], "dispatchActivityResult",
                ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, data),
                ReflectionHelpers.ClassParameter.from(String.class, "permissions"));
        return true;
    }

    /**
     * True only for an explicit component in the app's own package whose class loads and is an
     * Activity; implicit intents, other packages and services give false.
     */
    private boolean isOwnActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return false;
        }
        try {
            return Activity.class.isAssignableFrom(Class.forName(component.getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Explicit intents read as class name plus extras, implicit ones as action plus data URI; a
     * VIEW intent with no data gives just the action string.
     */
    private static String describe(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName() + (intent.getExtras() == null ? "" : " " + intent.getExtras());
        }
        return intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData());
    }

    /** Keeps the main looper running, the clock moving, for the given seconds. */
    public void run(double seconds) {
        // Ten steps per second and at least one: run(0.25) rounds 2.5 up to 3 steps, and run(0)
        // still takes 1.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            long began = System.nanoTime();
            settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sendGpsFix();
            // Real time keeps pace with the looper's clock, for the app's own threads and timers.
            sleep(100 - (System.nanoTime() - began) / 1000000);
        }
        // A last settle so that work queued in the final step is handled before the method
        // returns.
        settle();
    }

    /** Lets the app run until done holds, at most the given real seconds; true when it holds. */
    public boolean until(java.util.function.BooleanSupplier done, double seconds) {
        // Checks between 0.2 s slices of run, so it can overrun the limit by one slice; the final
        // check decides the result even after time is up.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(0.2);
        }
        return done.getAsBoolean();
    }

    private static void sleep(long millis) {
        // Zero or less means the step already took 100 ms or more, so there is nothing to make up.
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of thrown, so run carries on.
            Thread.currentThread().interrupt();
        }
    }

    // ---- the user's actions

    /** A view with this id in the top-most window that has it: dialogs and popups first. */
    public View find(int id) {
        return find(id, 0);
    }

    /** The index-th shown view with this id (e.g. a cell of a grid) in the top-most window that has it. */
    public View find(int id, int index) {
        // Windows are searched from the last (topmost) down, and matches are not added up across
        // windows: find(id, 2) needs three shown matches in one window.
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), id, found);
            if (found.size() > index) {
                return found.get(index);
            }
        }
        // The message names the id by its resource entry name.
        throw new IllegalArgumentException("no visible view " + app.getResources().getResourceEntryName(id) + "#" + index);
    }

    /**
     * Depth-first in child order, skipping hidden subtrees whole, so index counts only views the
     * user can see.
     */
    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    public void click(int id) {
        click(id, 0);
    }

    public void click(int id, int index) {
        find(id, index).performClick();
        // Every action ends in settle(), so the screens it opens or closes are in place before the
        // test looks.
        settle();
    }

    public void text(int id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    /** The keyboard's action key (search, done...) on a text field. */
    public void enter(int id) {
        TextView field = (TextView) find(id);
        // Passes only the action bits of the field's imeOptions, as the keyboard's action key
        // would.
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    public void item(int id, int row) {
        AdapterView<?> list = (AdapterView<?>) find(id);
        // Rows outside the shown range are scrolled in first, since only shown rows have child
        // views.
        if (row < list.getFirstVisiblePosition() || row > list.getLastVisiblePosition()) {
            list.setSelection(row); // the user scrolls the row into view first
            settle();
        }
        // Children are indexed from the first shown row: row 12 with rows 10–15 shown is child 2.
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        list.performItemClick(rowView, row, list.getItemIdAtPosition(row));
        settle();
    }

    /**
     * Down, then the clock runs for the given seconds, then up with the same down time, so
     * long-press timers in the view fire during the hold.
     */
    public void hold(int id, double seconds) {
        View view = find(id);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(seconds);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** Drags a view from its centre by dy pixels within a tenth of a second (a swipe), then lets go. */
    public void drag(int id, float dy) {
        View view = find(id);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a tenth more of dy: dy = -300 moves to y-30, y-60, … y-300.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // A full second so any fling or animation set off by the swipe can finish.
        run(1);
    }

    public void back() {
        List<View> roots = windows();
        // The topmost window gets the key, so an open dialog sees back before the activity below;
        // with no windows this throws.
        View root = roots.get(roots.size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    // ---- the phone's own changes

    /** Puts the phone on a Wi-Fi whose gateway (the HU) is this machine. */
    public void wifi(String ssid) {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        NetworkInfo network;
        // A null ssid means disconnected: empty DHCP info and no active network.
        if (ssid == null) {
            network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            shadowOf(wifi).setDhcpInfo(new DhcpInfo());
            shadowOf(connectivity).setActiveNetworkInfo(null);
        } else {
            shadowOf(info).setSSID(ssid);
            DhcpInfo dhcp = new DhcpInfo();
            // Gateway and own address get the same value.
            dhcp.gateway = 0x0100007f;
            dhcp.ipAddress = 0x0100007f;
            shadowOf(wifi).setDhcpInfo(dhcp);
            network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // The SSID is set as network extra info in quotes.
            shadowOf(network).setExtraInfo("\"" + ssid + "\"");
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        // Sets the name that getTypeName returns for either state.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
        // Sticky, as on Android: a receiver registered later gets the current state at once.
        app.sendStickyBroadcast(intent);
        settle();
    }

    public void hotspot(boolean on) {
        Intent intent = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // The state extra is 13 when on and 11 when off.
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, on ? 13 : 11);
        app.sendStickyBroadcast(intent);
        settle();
    }

    /** A GPS fix, given again every second as a GPS receiver does. */
    public void gps(double lat, double lng) {
        // Enables the provider first so the app's GPS requests are accepted.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsFix = new Location(LocationManager.GPS_PROVIDER);
        gpsFix.setLatitude(lat);
        gpsFix.setLongitude(lng);
        gpsFix.setAccuracy(5f);
        lastFixAt = 0;
        sendGpsFix();
    }

    private void sendGpsFix() {
        // At most one location per second of looper uptime.
        if (gpsFix == null || SystemClock.uptimeMillis() - lastFixAt < 1000) {
            return;
        }
        lastFixAt = SystemClock.uptimeMillis();
        // A copy with the current wall time and elapsed realtime, so each repeat carries fresh
        // timestamps.
        Location fix = new Location(gpsFix);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The user's photos: count small pictures in a folder of the phone's storage, e.g. "DCIM/Camera". */
    public void pictures(String folder, int count) throws java.io.IOException {
        // Creates the folder if needed; files named IMG_<i>.png overwrite earlier ones.
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // Hue depends on the folder name's length and steps 60 degrees per picture: for
            // "DCIM/Camera" (11 characters) and i = 1, (517 + 60) % 360 = 217.
            bitmap.eraseColor(Color.HSVToColor(new float[]{(folder.length() * 47 + i * 60) % 360, 0.7f, 0.9f}));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "IMG_" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The user changes the phone's language. */
    public void locale(String tag) {
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        // The leading "+" adds the language to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+" + locale.getLanguage());
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        app.onConfigurationChanged(config);
        // Walks a copy of the stack, so the live list is not iterated while each activity handles
        // the change.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            controller.configurationChange(config);
        }
        settle();
    }

    // ---- what the phone shows

    public static List<View> windows() {
        // The platform's list of attached root views; later entries are the windows added later,
        // which sit on top.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Phone.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        // Copied, so removeIf leaves the platform's list untouched.
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        views.removeIf(v -> v.getVisibility() != View.VISIBLE || v.getWindowToken() == null);
        return views;
    }

    /** The texts shown in each window, top window last. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    /**
     * Collects non-empty TextView texts (buttons and edit fields included) and, for a WebView, its
     * last loaded URL with a "[page] " prefix.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.webkit.WebView) {
            texts.add("[page] " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Reads the shadow's private text field; + "" turns a null into the string "null".
            texts.add(ReflectionHelpers.getField(shadowOf(toast), "text") + "");
        }
        return texts;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws every window, bottom to top, into one PNG. */
    public void screenshot(File file) throws java.io.IOException {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        // The canvas takes the bottom window's size, at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            int gravity = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).gravity;
            if (root != base && at[0] == 0 && at[1] == 0 && (gravity & android.view.Gravity.CENTER) == android.view.Gravity.CENTER) {
                // Robolectric does not place centred windows (dialogs): centre them here.
                at[0] = (base.getWidth() - root.getWidth()) / 2;
                at[1] = (base.getHeight() - root.getHeight()) / 2;
            }
            // save and restore keep each window's translation from adding to the next one.
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
