/*
 * Checks the home screen. The tests cover its menu labels and first icons, the single
 * battery-optimisation request, the double back to exit, and the connection icon, which opens a
 * help dialog without Wi-Fi and a status popup with Wi-Fi. They also cover relabelling and
 * reloading after a language change, and the crash handler that writes the stack trace to a file
 * and passes the crash on. drawableOf asks Robolectric's shadow which resource an ImageView's
 * drawable was made from, so icons are compared by resource id.
 */
package com.priratia.svwentrynaviapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.LegalServiceActivity;
import com.priratia.svwentrynaviapp.about.User_ManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Phone phone = new Phone();

    private int drawableOf(int viewId) {
        return shadowOf(((ImageView) phone.find(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeShowsMenusAsksBatteryOnceAndBackTwiceCloses() {
        phone.start(MainActivity.class, null);
        phone.run(0.5);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("Send POI to Car", "Last Mile Navigation",
                "Scheduled Destination", "Map Update")));
        assertEquals(R.drawable.home_unconnect, drawableOf(R.id.img_homedesktop_conn));
        assertEquals(R.drawable.main_logo_sqdz, drawableOf(R.id.img_homedesktop_logo));
        assertEquals(R.drawable.home_centercar_no,
                shadowOf(phone.find(R.id.img_homedesktop_center).getBackground()).getCreatedFromResId());
        // Started intents are strings that begin with the action, so the count of those starting
        // with the battery action must be exactly one.
        assertEquals(1, phone.started.stream().filter(s -> s.startsWith(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)).count());

        // The first back only shows a toast and keeps MainActivity. The second back closes it, and
        // nothing is left on top.
        phone.back();
        assertEquals("Press Back again to exit.", phone.lastToast());
        assertTrue(phone.top() instanceof MainActivity);
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void connectionIconShowsUnconnectedDialogOrWifiPopup() {
        phone.start(MainActivity.class, null);
        // Without Wi-Fi the icon opens a dialog with Help. Cancel closes it, and on the second try
        // confirm opens the user manual.
        phone.click(R.id.img_homedesktop_conn);
        assertTrue(phone.texts().contains("Help"));
        phone.click(R.id.btn_common_dialog_cancel);
        assertFalse(phone.texts().contains("Help"));
        phone.click(R.id.img_homedesktop_conn);
        phone.click(R.id.btn_common_dialog_confirm);
        assertTrue(phone.top() instanceof User_ManualActivity);
        phone.back();

        phone.wifi("Car_Net");
        phone.click(R.id.img_homedesktop_conn);
        // With Wi-Fi set to Car_Net, the popup shows the network name in quotes and still reports
        // no car connection.
        assertEquals("Wi-Fi: \"Car_Net\"", ((TextView) phone.find(R.id.tv_wlanstatus)).getText().toString());
        assertEquals("Not connected to the car", ((TextView) phone.find(R.id.tv_btstatus)).getText().toString());
    }

    @Test
    public void languageChangeRelabelsHomeAndReloadsLegalNotice() {
        phone.start(MainActivity.class, null);
        // The label is found again after the change, and the running screen shows the Chinese text
        // without being restarted.
        phone.locale("zh");
        assertEquals("发送目的地到车", ((TextView) phone.find(R.id.poi)).getText().toString());
        phone.locale("en");
        phone.start(LegalServiceActivity.class, null);
        android.webkit.WebView page = (android.webkit.WebView) phone.find(R.id.legal_service_webview);
        assertEquals("file:///android_asset/legalNoticeInEnSvw.html", shadowOf(page).getLastLoadedUrl());
        // A legal page that is already open loads the Chinese file when the language changes.
        phone.locale("zh");
        assertEquals("file:///android_asset/legalNoticeInChSvw.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void crashHandlerWritesTheStackTraceOnceLocationIsGranted() {
        // The previous handler is saved and put back in finally, so a failure here does not leave
        // the recording handler in place for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            // Location is granted before MainActivity starts, and the handler installed at start
            // is the one this test calls.
            phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            phone.start(MainActivity.class, null);
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Exactly one file under VMEntryNavi must contain the message, and the same exception
            // must then reach the recording handler.
            File[] files = new File(phone.app.getFilesDir(), "VMEntryNavi").listFiles();
            assertEquals(1, files.length);
            assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath())).contains("boom"));
            assertEquals(crash, handedOn[0]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
