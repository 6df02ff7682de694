package com.priratia.svwentrynaviapp.mapupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.kyleduo.switchbutton.SwitchButton;
import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.User_ManualActivity;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;
import com.priratia.svwentrynaviapp.fromhu.ConnDisconnectActivity;
import com.priratia.svwentrynaviapp.fromhu.MapUpStopActivity;
import com.priratia.svwentrynaviapp.fromhu.SendToCarManager;
import com.priratia.svwentrynaviapp.lastmile.LastMileActivity;
import com.priratia.svwentrynaviapp.mapupload.token.BondTokenManager;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.svwentrynaviapp.widget.LoadingDialog;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;
import com.priratia.vwentrynaviapp.core.udpconncet.ConnectUtil;
import com.priratia.vwentrynaviapp.core.userbehavi.UserBehaviorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import cloud.CloudStandIn;
import hu.HuStandIn;

/** Map update: the screens, downloads, sync to the car, settings, bond and usage, with the stand-ins in-process. */
@RunWith(RobolectricTestRunner.class)
public class MapUpdateTest {
    private static final String VIN = "LSVAA4182E2000001";

    /**
     * The cloud's data root, holding maps/, tokens.properties, usage.properties and the copied
     * pois.csv that the assertions read.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Phone phone;

    private CloudStandIn cloud;

    private HuStandIn hu;

    @Before
    public void setUp() throws IOException {
        phone = new Phone();
        cloud = new CloudStandIn(0, data.getRoot());
        cloud.start();
        CloudClient.baseUrl = "http://127.0.0.1:" + cloud.getPort() + "/";
        // No HU answers on Wi-Fi unless connect() starts one.
        ConnectUtil.huUdpPort = 9;
        // The server catalogue: Base version 3 of 3000 bytes and Beijing version 2 of 2500 bytes,
        // listed as "Version 3 · 3.0 kB" and "Version 2 · 2.5 kB".
        serverHas("Base_3", 3000);
        serverHas("Beijing_2", 2500);
    }

    @After
    public void tearDown() {
        phone.closeAll();
        cloud.stop();
        if (hu != null) {
            hu.stop();
        }
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes bytes(3000) reproduce the served Base_3 exactly, which the
        // download test compares. Two files of the same size always get equal contents.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private void serverHas(String name, int size) throws IOException {
        new File(data.getRoot(), "maps").mkdirs();
        Files.write(new File(data.getRoot(), "maps/" + name + ".bin").toPath(), bytes(size));
    }

    private File local(String name) {
        // The phone keeps packages under its files directory in maps/, with the same
        // name_version.bin naming as the server.
        return new File(phone.app.getFilesDir(), "maps/" + name + ".bin");
    }

    private void phoneHas(String name, int size) throws IOException {
        local(name).getParentFile().mkdirs();
        Files.write(local(name).toPath(), bytes(size));
    }

    private String file(String name) throws IOException {
        File file = new File(data.getRoot(), name);
        // ISO-8859-1 turns each byte into one char, so any file can be searched as text. A missing
        // file gives "", which the tests read as nothing stored yet.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
    }

    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // The same 10-second poll as elsewhere, stepping the phone 0.2 s per round and failing on
        // the last check.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.run(0.2);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean shows(String text) {
        return phone.texts().contains(text);
    }

    private int count(String type) {
        // Reads a usage counter the app keeps in the userbehavior preferences, or 0 when absent.
        // Uploads reset the counters to 0, which the usage tests wait for.
        return phone.app.getSharedPreferences("userbehavior", Context.MODE_PRIVATE).getInt(type, 0);
    }

    /** The home screen connected to the HU stand-in over the car's Wi-Fi. */
    private void connect() throws IOException {
        hu = new HuStandIn(null, "VW331/4", VIN, "MIB-BT");
        hu.start(0);
        ConnectUtil.huUdpPort = hu.udpPort();
        phone.start(MainActivity.class, null);
        phone.wifi("SVW_Car");
        // Waits for both state 102 and a service binder, because sync and POI sending go through
        // the binder.
        until(() -> ConnectManager.getInstantiation().getWlanState() == 102 && ConnectManager.getInstantiation().getBinder(phone.app) != null);
    }

    private MapUpLoadActivity openMapScreen(int tab) {
        AppPreferences.setMapUpdateDownloadBaseRemind(phone.app, true);
        MapUpLoadActivity screen = (MapUpLoadActivity) phone.start(MapUpLoadActivity.class, null);
        // The half-second run lets the list load from the cloud. Tab 1 switches to the downloaded
        // list, and tab 0 stays on the server list.
        phone.run(0.5);
        if (tab == 1) {
            phone.click(R.id.linear_download_manager);
        }
        return screen;
    }

    @Test
    public void homeButtonNeedsPhoneStateThenFetchesATokenOnce() throws IOException {
        phone.start(MainActivity.class, null);
        phone.click(R.id.btn_homedesktop_update);
        // Without READ_PHONE_STATE the button only toasts and requests the permission.
        assertEquals(phone.app.getString(R.string.no_read_phone_state_permmission), phone.lastToast());
        assertTrue(phone.started.contains("android.content.pm.action.REQUEST_PERMISSIONS"));
        phone.grant(Manifest.permission.READ_PHONE_STATE);
        phone.click(R.id.btn_homedesktop_update);
        // With the permission, the token is fetched asynchronously, so MainActivity is still on
        // top right after the click and the map screen opens later.
        assertTrue(phone.top() instanceof MainActivity);
        until(() -> phone.top() instanceof MapUpLoadActivity);
        String token = AppPreferences.getMapUpdateAccessKey(phone.app);
        assertTrue(file("tokens.properties").contains(token + "="));
        phone.click(R.id.ll_common_title_back);
        // With the cloud stopped, the third click still opens the screen at once, because the
        // stored token is not fetched again.
        cloud.stop();
        phone.click(R.id.btn_homedesktop_update);
        assertTrue(phone.top() instanceof MapUpLoadActivity);
    }

    @Test
    public void mapListDownloadsAPackageIntoTheDownloadedTab() throws IOException {
        phone.start(MapUpLoadActivity.class, null);
        phone.run(0.5);
        assertTrue(shows(phone.app.getString(R.string.map_base_first)));
        assertEquals(View.VISIBLE, phone.find(R.id.linear_download_manager_en).getVisibility());
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("Base", "Version 3 · 3.0 kB · New", "Beijing", "Version 2 · 2.5 kB · New")));
        // Ticking "no remind" before dismissing the warm dialog keeps it from returning.
        phone.click(R.id.check_warm_dialog_noremind);
        phone.click(R.id.btn_warm_dialog);
        phone.click(R.id.btn_map_action, 0);
        // After the download, row 0's button is disabled, the bytes match the server's, and one
        // map use is counted.
        until(() -> shows("Version 3 · 3.0 kB · Downloaded"));
        assertFalse(phone.find(R.id.btn_map_action, 0).isEnabled());
        assertTrue(shows("Version 2 · 2.5 kB · Not downloaded"));
        assertArrayEquals(bytes(3000), Files.readAllBytes(local("Base_3").toPath()));
        assertEquals(1, count("map"));
        phone.click(R.id.linear_download_manager);
        assertTrue(shows("Version 3 · 3.0 kB") && shows("Sync") && !shows("Beijing"));
        phone.click(R.id.ll_common_title_back);
        // Reopening the screen with Base on the phone no longer shows the base-first hint.
        phone.start(MapUpLoadActivity.class, null);
        assertFalse(shows(phone.app.getString(R.string.map_base_first)));
    }

    @Test
    public void tabsAreLockedWhileADownloadRuns() {
        openMapScreen(0);
        // The download is started with performClick and checked at once, so the lock is seen while
        // the download still runs.
        phone.find(R.id.btn_map_action, 0).performClick();
        assertFalse(MapUpdateManager.canSwitchTab());
        assertTrue(MapUpdateManager.isUpdateAllowed());
        // A tab click during the download is ignored, and the server list with Beijing stays on
        // screen.
        phone.find(R.id.linear_download_manager).performClick();
        assertTrue(shows("Beijing"));
        until(MapUpdateManager::canSwitchTab);
        phone.click(R.id.linear_download_manager);
        assertFalse(shows("Beijing"));
    }

    @Test
    public void syncSendsThePackageToTheCarAndALostLinkOpensMapUpStop() throws Exception {
        // Both packages are on the phone, so the downloaded tab lists Base at row 0.
        phoneHas("Base_3", 3000);
        phoneHas("Beijing_2", 2500);
        connect();
        openMapScreen(1);
        phone.find(R.id.btn_map_action, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // The loading dialog stays until the HU has taken all 3000 bytes. Afterwards the local
        // file is gone, since auto-delete after sync starts switched on.
        until(() -> !loading.isShowing());
        assertEquals("[Base 3: 3000 of 3000 bytes in 3 parts]", hu.maps.toString());
        assertEquals("Base was synced to the car.", phone.lastToast());
        assertFalse(local("Base_3").exists());
        PoiModel poi = new PoiModel();
        poi.setName("Bund");
        // A POI sent over the same binder is counted once as a poi use.
        SendToCarManager.getInstance().sendPoi(poi, phone.top(), ConnectManager.getInstantiation().getBinder(phone.app));
        until(() -> count("poi") == 1);

        // After "map hold" the next sync stays in progress: the HU receives a message naming
        // Beijing, and updates stay disallowed.
        hu.command("map hold");
        phone.click(R.id.btn_map_action, 0);
        until(() -> hu.received.toString().contains("\"name\":\"Beijing\""));
        assertFalse(MapUpdateManager.isUpdateAllowed());
        phone.start(MapSettingActivity.class, null);
        // While the sync runs, the settings screen's back button does not leave it.
        phone.click(R.id.ll_common_title_back);
        assertTrue(phone.top() instanceof MapSettingActivity);
        // Dropping the link shows ConnDisconnectActivity, and its button leads to
        // MapUpStopActivity. Updates are then allowed again and a failure toast appears.
        hu.command("drop");
        until(() -> phone.top() instanceof ConnDisconnectActivity);
        phone.click(R.id.btn_showAll);
        assertTrue(phone.top() instanceof MapUpStopActivity);
        until(MapUpdateManager::isUpdateAllowed);
        assertEquals("The map could not be synced to the car.", phone.lastToast());
    }

    @Test
    public void syncWithoutTheCarHelpsAndDeleteAsksFirst() throws IOException {
        phoneHas("Base_3", 3000);
        openMapScreen(1);
        phone.click(R.id.btn_map_action, 0);
        // With UDP port 9 no HU answers, so sync shows the unconnected dialog, whose help link
        // opens the user manual.
        assertTrue(shows(phone.app.getString(R.string.LANG_UNCONNECTED_MSG_Text)));
        phone.click(R.id.dialog_warm_help);
        assertTrue(phone.top() instanceof User_ManualActivity);
        phone.back();
        phone.click(R.id.btn_no_dialog);
        phone.click(R.id.btn_map_delete, 0);
        // Delete always asks first: cancel keeps the file, and confirm removes both the file and
        // the row.
        assertTrue(shows("Delete Base version 3 from the phone?"));
        phone.click(R.id.btn_common_dialog_cancel);
        assertTrue(local("Base_3").exists());
        phone.click(R.id.btn_map_delete, 0);
        phone.click(R.id.btn_common_dialog_confirm);
        assertFalse(local("Base_3").exists() || shows("Base"));
    }

    @Test
    public void settingsStoreTheSwitchesAndBondTheConnectedCar() throws Exception {
        connect();
        // Once a token exists, checkToken opens the map screen, and its warm dialog is dismissed
        // before the settings open.
        BondTokenManager.getInstance().checkToken(phone.top());
        until(() -> phone.top() instanceof MapUpLoadActivity);
        phone.click(R.id.btn_warm_dialog);
        phone.click(R.id.tv_map_setting);
        SwitchButton delete = (SwitchButton) phone.find(R.id.switch_automatic_delete_sync);
        assertTrue(delete.isChecked());
        float dp = phone.app.getResources().getDisplayMetrics().density;
        // The switch must be at least 36 × 18 dp. The message gives the actual size when this
        // fails.
        assertTrue(delete.getWidth() + "x" + delete.getHeight(), delete.getWidth() >= 36 * dp && delete.getHeight() >= 18 * dp);
        phone.click(R.id.switch_automatic_delete_sync);
        phone.click(R.id.ll_common_title_back);
        phone.click(R.id.tv_map_setting);
        // The unchecked switch is stored and shown again after the settings screen is reopened.
        assertFalse(AppPreferences.isAutoDeleteMapDataAfterSync(phone.app));
        assertFalse(((SwitchButton) phone.find(R.id.switch_automatic_delete_sync)).isChecked());
        MapSettingActivity settings = (MapSettingActivity) phone.top();
        assertTrue(shows("VIN: " + VIN) && phone.find(R.id.tv_btn_bond).isEnabled());
        String token = AppPreferences.getMapUpdateAccessKey(phone.app);
        // A key the cloud does not know makes bonding fail with the network toast and leaves the
        // car unbonded.
        AppPreferences.setMapUpdateAccessKey(phone.app, "stale");
        phone.click(R.id.tv_btn_bond);
        until(() -> phone.app.getString(R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text).equals(phone.lastToast()));
        assertFalse(BondTokenManager.getInstance().isBonded());
        AppPreferences.setMapUpdateAccessKey(phone.app, token);
        phone.click(R.id.tv_btn_bond);
        until(() -> BondTokenManager.getInstance().isBonded());
        // A successful bond records token=VIN in the cloud. After that, bond is disabled and
        // unbond is enabled.
        assertTrue(file("tokens.properties").contains(token + "=" + VIN));
        assertFalse(phone.find(R.id.tv_btn_bond).isEnabled());
        assertTrue(phone.find(R.id.tv_btn_unbond).isEnabled());
        phone.click(R.id.tv_btn_unbond);
        until(() -> !BondTokenManager.getInstance().isBonded());
        // Unbonding keeps the token's line with an empty VIN and hides the bonded section.
        assertTrue(file("tokens.properties").contains(token + "=\n"));
        assertEquals(View.GONE, settings.findViewById(R.id.linear_bonded).getVisibility());
        hu.command("drop");
        // Once the link drops, the whole bond section is hidden.
        until(() -> settings.findViewById(R.id.linear_bond).getVisibility() == View.GONE);
    }

    @Test
    public void automaticCheckAtStartDownloadsNewPackagesOnWifi() throws IOException {
        serverHas("Beijing_4", 2600);
        phoneHas("Beijing_2", 2500);
        // The phone holds Beijing_2 and remembers version 3, while the server offers Beijing_4.
        AppPreferences.setMapUpdateVersion(phone.app, 3);
        phone.grant(Manifest.permission.READ_PHONE_STATE);
        phone.wifi("Home");
        phone.start(MainActivity.class, null);
        until(() -> local("Beijing_4").exists());
        phone.run(0.5);
        // On Wi-Fi at start only Beijing_4 is fetched and Base_3 is not. The stored version
        // becomes 4, and one notification names Beijing.
        assertFalse(local("Base_3").exists());
        assertEquals(4, AppPreferences.getMapUpdateVersion(phone.app));
        assertEquals("[New map data is available: Beijing]", notifications());
    }

    private String notifications() {
        return shadowOf(phone.app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT)).toList().toString();
    }

    @Test
    public void autoDownloadsFollowTheWlanAndWifiSettings() throws IOException {
        serverHas("Beijing_4", 2600);
        serverHas("Shanghai_5", 2700);
        phoneHas("Beijing_2", 2500);
        AppPreferences.setMapUpdateVersion(phone.app, 3);
        phone.grant(Manifest.permission.READ_PHONE_STATE);
        // Wi-Fi auto download and update notifications both start switched off.
        new WlanSettings(phone.app).setWlanAutoDownload(false);
        AppPreferences.setAllowUpdateNotification(phone.app, false);
        phone.wifi("Home");
        phone.start(MainActivity.class, null);
        phone.run(1);
        MapUpdateManager manager = MapUpdateManager.getInstance();
        // With auto download off, nothing is fetched, and two of the three listed packages are
        // flagged new.
        assertEquals("[false, true, true]", manager.getPackages().stream().map(manager::isNew).toList().toString());
        new WlanSettings(phone.app).setWlanAutoDownload(true);
        // Without Wi-Fi, a check downloads nothing even with auto download on.
        phone.wifi(null);
        manager.checkUpdate(phone.app);
        phone.run(1);
        assertFalse(local("Beijing_4").exists());
        phone.wifi("Home");
        // With the collection switch off, Beijing_4, an update of a package on the phone,
        // downloads while Shanghai_5 does not. One more package stops being new.
        AppPreferences.setAutoDownloadCollectionMapDataInWifi(phone.app, false);
        manager.checkUpdate(phone.app);
        phone.run(1);
        assertTrue(local("Beijing_4").exists() && !local("Shanghai_5").exists());
        assertEquals("[false, false, true]", manager.getPackages().stream().map(manager::isNew).toList().toString());
        AppPreferences.setAutoDownloadCollectionMapDataInWifi(phone.app, true);
        // With the collection switch back on and the downloaded switch off, Shanghai_5 downloads.
        // Base_3 never does, and no notification is posted.
        AppPreferences.setAutoDownloadDownloadedMapDataInWifi(phone.app, false);
        manager.checkUpdate(phone.app);
        until(() -> local("Shanghai_5").exists());
        assertFalse(local("Base_3").exists());
        assertEquals("[]", notifications());
    }

    @Test
    public void usageCountsUploadWithTheRegionOfTheFirstFix() throws IOException {
        UserBehaviorManager usage = UserBehaviorManager.getInstance(phone.app);
        // Counts are recorded before any fix: map 2, poi 1 and walk 1.
        usage.countMap();
        usage.countMap();
        usage.countPoi();
        usage.countWalk();
        phone.start(MainActivity.class, null);
        // The fix's region comes from AMap's reverse geocoding: the cloud stand-in as the HTTP proxy.
        Files.copy(new File("stubs/cloud/data/pois.csv").toPath(), new File(data.getRoot(), "pois.csv").toPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + cloud.getPort());
        try {
            AMapLocation fix = new AMapLocation("gps");
            PoiSendManager.getInstance(phone.app).onLocationChanged(fix);
            // The first fix stores a region, but its upload is refused, so the counters remain.
            until(() -> AppPreferences.RegionPreferences.getProvince(phone.app) != null);
            phone.run(1);
            // Nowhere near a place the server knows: no province, the upload is refused.
            assertEquals(2, count("map"));
            assertEquals("", file("usage.properties"));
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            PoiSendManager.getInstance(phone.app).onLocationChanged(fix);
            // A fix the server can place uploads every counter and resets it to 0. The regex
            // accepts the map and poi lines in either order, each keyed by type and ending in
            // region 310101 with its count.
            until(() -> count("map") + count("poi") + count("walk") == 0);
            String stored = file("usage.properties");
            assertTrue(stored, stored.matches("(?s).*map/[^=]+/310101=2.*poi/[^=]+/310101=1.*|(?s).*poi/[^=]+/310101=1.*map/[^=]+/310101=2.*"));
            assertTrue(stored.matches("(?s).*walk/[^=]+/310101=1.*"));
        } finally {
            // The proxy settings are JVM-wide, so they are cleared even when an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void usageUploadsAtTheFirstFixAfterTheLastMileOpenedWithoutOne() throws IOException {
        Files.copy(new File("stubs/cloud/data/pois.csv").toPath(), new File(data.getRoot(), "pois.csv").toPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + cloud.getPort());
        try {
            phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            new WlanSettings(phone.app).setCarInfo(new CarInfo("My car", "Lot B", 31.2330, 121.4760, 1));
            phone.start(MainActivity.class, null);
            // The last mile opens before any fix, with only a car record nearby.
            phone.start(LastMileActivity.class, null);
            phone.gps(31.2304, 121.4737);
            // The fix arriving later fills in the walking distance.
            until(() -> phone.texts().stream().anyMatch(t -> t.startsWith("Walk: ")));
            phone.back();
            // The walk count uploads and resets to 0 at that first fix, after the screen is
            // closed.
            until(() -> count("walk") == 0);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
