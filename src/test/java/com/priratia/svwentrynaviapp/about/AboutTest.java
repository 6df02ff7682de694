/*
 * Runs the about features against a CloudStandIn server whose files live in a temporary folder.
 * setUp starts the server with port 0, reads back its real port and points the static
 * CloudClient.baseUrl at it; tearDown stops it. apk puts a version file where the server looks, so
 * the app sees an offered update. Some tests stop the server mid-test to reach the network-failure
 * path. The tests cover the explicit and automatic update checks, update listeners, the log-print
 * switch, and feedback with pictures chosen from picture folders.
 */
package com.priratia.svwentrynaviapp.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.etm.ETMActivity;
import com.priratia.svwentrynaviapp.about.update.AppUpdateManager;
import com.priratia.svwentrynaviapp.about.update.UpdateInfoProvider;
import com.priratia.svwentrynaviapp.about.update.VersionInfo;
import com.priratia.svwentrynaviapp.about.userfeedback.PictureGridAdapter;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudStandIn;

/** About: app update check, engineering mode, user feedback; the server is the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The text of the offer dialog when the server holds version 1.1.0 with code 2.
     */
    private static final String OFFER = "Version 1.1.0 is available. Download and install it now?";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CloudStandIn cloud;

    private Phone phone;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        // The server's root is the temporary folder. Files that apk writes there are served, and
        // sent feedback lands under feedback/ in the same folder, which lets the tests read it
        // back.
        cloud = new CloudStandIn(0, data.getRoot());
        cloud.start();
        // Set for each test because the port changes every time the server starts.
        CloudClient.baseUrl = "http://127.0.0.1:" + cloud.getPort() + "/";
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The server offers this version (the app's own is 1). */
    private void apk(int versionCode, String versionName) throws IOException {
        new File(data.getRoot(), "app").mkdirs();
        // The file name carries the code and name. apk(2, "1.1.0") writes app/app_2_1.1.0.apk with
        // the content "APK 1.1.0", which is later compared with the downloaded file.
        Files.write(new File(data.getRoot(), "app/app_" + versionCode + "_" + versionName + ".apk").toPath(), ("APK " + versionName).getBytes());
    }

    private int badge() {
        // The badge is read on the top activity, so it only works while an about screen is open.
        return phone.top().findViewById(R.id.img_about_new).getVisibility();
    }

    private String text(int id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void explicitCheckOffersNewerVersionAndInstallsIt() throws Exception {
        apk(2, "1.1.0");
        phone.start(AboutActivity.class, null);
        // performClick with no run after it leaves the check pending, so the progress dialog can
        // be read. The run(1) that follows lets the answer arrive and the dialog close.
        phone.find(R.id.ll_check_updates).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Checking for a new version…", ((TextView) progress.findViewById(R.id.loading_message)).getText().toString());
        phone.run(1);
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, badge());
        assertTrue(phone.texts().contains(OFFER));
        phone.click(R.id.btn_common_dialog_confirm);
        phone.run(1);
        // Started intents are recorded as action plus URI. The download is stored as
        // files/update/update.apk and shared through the file provider URI.
        assertEquals("android.intent.action.VIEW content://com.priratia.svwentrynaviapp.fileprovider/update/update.apk",
                phone.started.get(phone.started.size() - 1));
        assertEquals("APK 1.1.0", new String(Files.readAllBytes(new File(phone.app.getFilesDir(), "update/update.apk").toPath())));
        assertTrue(phone.toasts().isEmpty());
    }

    @Test
    public void explicitCheckToastsNoUpdateOrNetworkFailure() throws Exception {
        // The server's code 1 equals the app's own, so the check gives the latest-version toast
        // and no badge. Stopping the server then gives the failure toast.
        apk(1, "1.0.0");
        phone.start(AboutActivity.class, null);
        phone.click(R.id.ll_check_updates);
        phone.run(1);
        assertEquals("You already have the latest version.", phone.lastToast());
        assertEquals(View.GONE, badge());
        assertFalse(phone.texts().toString().contains("is available"));
        cloud.stop();
        phone.click(R.id.ll_check_updates);
        phone.run(1);
        assertEquals("Network connection failed. Please try again.", phone.lastToast());
    }

    @Test
    public void listenersHearStartAndResultWithTheExplicitFlag() throws Exception {
        apk(2, "1.1.0");
        final List<String> calls = new ArrayList<>();
        AppUpdateManager manager = AppUpdateManager.getInstance(phone.app);
        manager.addOnAppUpdateListener(new AppUpdateManager.AppUpdateListener() {
            @Override
            public void onUpdateCheckStart(boolean explicit) {
                calls.add("start " + explicit);
            }

            @Override
            public void onUpdateCheckResult(VersionInfo info, boolean explicit) {
                calls.add((info == null ? "null" : info.getVersionName()) + " " + explicit);
            }
        });
        // The start call is heard at once, before any run. The result only comes after run(1).
        manager.checkUpdate(false);
        assertEquals(Arrays.asList("start false"), calls);
        phone.run(1);
        cloud.stop();
        // With the server stopped, the explicit check reports null. UpdateInfoProvider still keeps
        // code 2 from the first check, and no toast appears, so in AboutTest's
        // explicitCheckToastsNoUpdateOrNetworkFailure the toasts come from AboutActivity rather
        // than from the manager.
        manager.checkUpdate(true);
        phone.run(1);
        assertEquals(Arrays.asList("start false", "1.1.0 false", "start true", "null true"), calls);
        assertEquals(2, UpdateInfoProvider.getInstance(phone.app).getVersionInfo().getVersionCode());
        assertTrue(phone.toasts().isEmpty());
    }

    @Test
    public void automaticCheckAtStartOffersUpdateOnHomeAndMarksAbout() throws Exception {
        apk(2, "1.1.0");
        // Opening MainActivity alone starts a check. After the offer is cancelled, the about
        // screen still shows the badge.
        phone.start(MainActivity.class, null);
        phone.run(1);
        assertTrue(phone.texts().contains(OFFER));
        assertTrue(phone.toasts().isEmpty());
        phone.click(R.id.btn_common_dialog_cancel);
        phone.click(R.id.btn_homedesktop_about_yqdz);
        assertEquals(View.VISIBLE, badge());
    }

    @Test
    public void engineeringSwitchShowsAndStoresLogPrint() {
        phone.start(ETMActivity.class, null);
        assertFalse(((SwitchButton) phone.find(R.id.switch_log_print)).isChecked());
        // Logged while the switch is off, so it must not reach the log. The log for ETMTest holds
        // only "on", which was written after the switch.
        Logger.d("ETMTest", "off");
        phone.click(R.id.switch_log_print);
        assertTrue(AppPreferences.isLogPrint(phone.app));
        Logger.info("ETMTest", "on");
        assertEquals("[on]", ShadowLog.getLogsForTag("ETMTest").stream().map(l -> l.msg).toList().toString());
        phone.back();
        // Reopening the screen reads the switch from AppPreferences, so it starts checked.
        phone.start(ETMActivity.class, null);
        assertTrue(((SwitchButton) phone.find(R.id.switch_log_print)).isChecked());
    }

    @Test
    public void feedbackSendsTextAndPicturesFromThePictureFolders() throws Exception {
        // The folders hold Camera 2, .thumbnails 1 and Screenshots 1, plus a text file. The grid
        // then counts 3, and the folder list names only Camera and Screenshots, so the hidden
        // folder and the non-picture file are left out.
        phone.pictures("DCIM/Camera", 2);
        phone.pictures("DCIM/.thumbnails", 1);
        phone.pictures("Pictures/Screenshots", 1);
        Files.write(new File(Environment.getExternalStoragePublicDirectory("DCIM/Camera"), "notes.txt").toPath(), "x".getBytes());
        phone.grantOnRequest();
        phone.start(UserFeedbackActivity.class, null);
        phone.click(R.id.btn_feedback_send);
        assertEquals("Please enter your feedback.", phone.lastToast());
        phone.text(R.id.edt_feedback, "The route was wrong");
        phone.click(R.id.btn_feedback_add);
        assertEquals(3, ((GridView) phone.find(R.id.grid_pictures)).getCount());
        phone.click(R.id.tv_picture_dir);
        List<String> texts = phone.texts();
        assertEquals(Arrays.asList("All pictures", "Camera", "Screenshots"), texts.subList(texts.size() - 3, texts.size()));
        // In id_list_dir, item 1 opens Screenshots here, and item 0 opens Camera in the next test.
        phone.item(R.id.id_list_dir, 1);
        assertEquals("Screenshots", text(R.id.tv_picture_dir));
        phone.click(R.id.id_item_image, 0);
        // The counter shows chosen/limit, and the limit is 3.
        assertEquals("Done(1/3)", text(R.id.tv_picture_confirm));
        phone.click(R.id.tv_picture_confirm);
        assertEquals(1, ((LinearLayout) phone.find(R.id.ll_feedback_pictures)).getChildCount());
        phone.click(R.id.btn_feedback_send);
        phone.run(1);
        assertEquals("Thank you for your feedback.", phone.lastToast());
        // The first feedback is stored under feedback/1 on the server, and the sent picture is
        // byte for byte the chosen file. Afterwards no app screen is left open.
        assertEquals("The route was wrong", new String(Files.readAllBytes(new File(data.getRoot(), "feedback/1/text.txt").toPath())));
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory("Pictures/Screenshots"), "IMG_0.png").toPath()),
                Files.readAllBytes(new File(data.getRoot(), "feedback/1/IMG_0.png").toPath()));
        assertNull(phone.top());
    }

    @Test
    public void pickerKeepsOneSelectionAcrossFoldersUpToTheLimit() throws Exception {
        phone.pictures("DCIM/Camera", 4);
        phone.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        phone.start(UserFeedbackActivity.class, null);
        phone.click(R.id.btn_feedback_add);
        // The fourth tap is refused with a toast, and the count stays at 3/3. Unticking picture 0
        // brings it to 2/3.
        for (int i = 0; i < 4; i++) {
            phone.click(R.id.id_item_image, i);
        }
        assertEquals("You cannot add more pictures.", phone.lastToast());
        assertEquals("Done(3/3)", text(R.id.tv_picture_confirm));
        phone.click(R.id.id_item_image, 0);
        assertEquals("Done(2/3)", text(R.id.tv_picture_confirm));
        phone.click(R.id.tv_picture_dir);
        phone.item(R.id.id_list_dir, 0);
        assertEquals("Camera", text(R.id.tv_picture_dir));
        for (int i = 0; i < 4; i++) {
            // After going to another folder and back, the selection is kept. Pictures 1 and 2
            // carry a color filter, and only they are in the static selection list.
            assertEquals("picture " + i, i == 1 || i == 2, ((ImageView) phone.find(R.id.id_item_image, i)).getColorFilter() != null);
        }
        String camera = Environment.getExternalStoragePublicDirectory("DCIM/Camera").getPath();
        assertEquals(Arrays.asList(camera + "/IMG_1.png", camera + "/IMG_2.png"), PictureGridAdapter.getSelectedPictures());
        phone.back();
        // A fresh start of the screen clears the static selection.
        phone.start(UserFeedbackActivity.class, null);
        assertTrue(PictureGridAdapter.getSelectedPictures().isEmpty());
    }
}
