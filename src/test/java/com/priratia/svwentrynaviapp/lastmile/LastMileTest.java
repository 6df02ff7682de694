package com.priratia.svwentrynaviapp.lastmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import com.amap.api.maps.model.Marker;
import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.fromhu.AutoInfo;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;
import com.priratia.svwentrynaviapp.fromhu.LMNDialogActivity;
import com.priratia.svwentrynaviapp.fromhu.LastMileController;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;
import com.priratia.vwentrynaviapp.core.udpconncet.ConnectUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hu.HuStandIn;

/** The last mile from the home button and the HU's dialog, on the records the car connection keeps. */
@RunWith(RobolectricTestRunner.class)
public class LastMileTest {
    private final Phone phone = new Phone().grantOnRequest();
    private final WlanSettings settings = new WlanSettings(phone.app);
    private final LastMileController controller = LastMileController.getInstance();
    private HuStandIn hu;

    @After
    public void close() {
        phone.closeAll();
        if (hu != null) {
            hu.stop();
        }
    }

    private void until(BooleanSupplier done) {
        // Polls on wall-clock time for up to 10 seconds, advancing the phone 0.2 s per round; the
        // final assert fails the test when the condition never became true.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.run(0.2);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The home screen, with the phone's fix at 48.1,11.5 (outside China: no datum shift). */
    private void home() {
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.gps(48.1, 11.5);
        phone.start(MainActivity.class, null);
        // Location permission and the fix are set before MainActivity starts, and the wait ends
        // only once PoiSendManager holds a location, so the walking distances can be computed.
        until(() -> PoiSendManager.getInstance(phone.app).getLocation(false) != null);
    }

    private void records(boolean car, boolean auto) {
        // The car lies 0.001° of longitude east of the fix: about 111 km × cos 48.1° × 0.001 ≈ 74
        // m, the "Walk: 74 m" asserted later. Passing null clears a record.
        settings.setCarInfo(car ? new CarInfo("My car", "Lot B", 48.1, 11.501, 1) : null);
        // The destination lies 0.02° of latitude north of the fix: about 111 km × 0.02 ≈ 2.2 km,
        // the "Walk: 2.2 km" asserted later.
        settings.setAutoInfo(auto ? new AutoInfo("Mall", "Road 2", 48.12, 11.5, 1) : null);
    }

    /** Taps Last mile navigation on the home screen; true when LastMileActivity opened. */
    private boolean tapLastMile() {
        phone.click(R.id.btn_homedesktop_LMN);
        // A refused tap only toasts, so MainActivity stays on top and this returns false.
        return phone.top() instanceof LastMileActivity;
    }

    /** The markers' latitudes on the last-mile map. */
    private List<Double> markerLatitudes() {
        List<Double> lats = new ArrayList<>();
        // Reads the activity's markers field, so it must only be called while LastMileActivity is
        // on top.
        for (Marker marker : ((LastMileActivity) phone.top()).markers) {
            lats.add(marker.getPosition().latitude);
        }
        return lats;
    }

    @Test
    public void homeButtonWithoutRecordsToastsInEachBranch() {
        // No location permission or fix is given here, and with only the car record the tap is
        // refused in all three branches: disconnected, connected with controller state 1, and
        // connected with state 0.
        phone.start(MainActivity.class, null);
        String noData = phone.app.getString(R.string.LANG_HOME_TOAST3_Text);
        records(true, false);
        assertFalse(tapLastMile());
        ConnectManager.getInstantiation().setWlanState(102);
        controller.setState(1);
        assertFalse(tapLastMile());
        controller.setState(0);
        assertFalse(tapLastMile());
        assertEquals(java.util.Collections.nCopies(3, noData), phone.toasts());
        // Refused taps leave the controller state as set, unlike the both-records branch of the
        // next test, which moves it to 2.
        assertEquals(0, controller.getState());
    }

    @Test
    public void homeButtonShowsThePointsOfEachBranchWithWalkingDistances() {
        home();
        records(true, true);
        // While disconnected, only the car is shown, with its 74 m walk, and the map carries two
        // markers.
        assertTrue(tapLastMile());
        List<String> texts = phone.texts();
        assertTrue(texts.contains("Car parked at: My car") && texts.contains("Address: Lot B") && texts.contains("Walk: 74 m"));
        assertFalse(texts.contains("Destination: Mall"));
        assertEquals(2, markerLatitudes().size());
        phone.back();
        // Connected with controller state 1 and show type 1, only the destination is shown, with
        // its 2.2 km walk.
        ConnectManager.getInstantiation().setWlanState(102);
        controller.setState(1);
        controller.setShowType(1);
        records(false, true);
        assertTrue(tapLastMile());
        texts = phone.texts();
        assertTrue(texts.contains("Destination: Mall") && texts.contains("Address: Road 2") && texts.contains("Walk: 2.2 km"));
        assertFalse(texts.contains("Car parked at: My car"));
        phone.back();
        // Connected with state 0 and both records, both points are shown and the state becomes 2.
        // The three markers include latitude 48.1, shared by the fix and the car, and the
        // destination's 48.12.
        controller.setState(0);
        records(true, true);
        assertTrue(tapLastMile());
        assertEquals(2, controller.getState());
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("Car parked at: My car", "Destination: Mall")));
        assertTrue(markerLatitudes().containsAll(java.util.Arrays.asList(48.1, 48.12)) && markerLatitudes().size() == 3);
    }

    @Test
    public void dialogGoOpensLastMileOrRefreshesIt() throws Exception {
        hu = new HuStandIn(null, "VW331/4", "LSVAA4182E2000001", "MIB-BT");
        hu.start(0);
        ConnectUtil.huUdpPort = hu.udpPort();
        phone.start(MainActivity.class, null);
        phone.wifi("Car_HU");
        until(() -> ConnectManager.getInstantiation().getWlanState() == 102);
        // No fix is given in this test, so the screen opened by Go shows the point without any
        // walking distance.
        hu.command("lastmile 1 Plaza,Road 1,31.2,121.4");
        until(() -> phone.top() instanceof LMNDialogActivity);
        phone.click(R.id.btn_fromhu_dialog_go);
        LastMileActivity lastMile = (LastMileActivity) phone.top();
        assertTrue(phone.texts().contains("Destination: Plaza"));
        assertFalse(phone.texts().toString().contains("Walk:"));
        // A second command while the screen is open raises the dialog over it. Dismissing the
        // dialog with back still refreshes the same screen with the new points.
        hu.command("lastmile 3 My car,Lot B,31.1,121.3;Mall,Road 2,31.3,121.5");
        until(() -> phone.top() instanceof LMNDialogActivity);
        assertTrue(LastMileActivity.isShowing());
        phone.back();
        assertTrue(phone.top() == lastMile && phone.texts().contains("Destination: Mall") && phone.texts().contains("Address: Lot B"));
        // Go on a type-2 command reuses the open screen: the car's new address replaces the
        // earlier points, and only one LastMileActivity launch is recorded.
        hu.command("lastmile 2 My car,Lot C,31.0,121.2");
        until(() -> phone.top() instanceof LMNDialogActivity);
        phone.click(R.id.btn_fromhu_dialog_go);
        assertTrue(phone.top() == lastMile && phone.texts().contains("Address: Lot C"));
        assertFalse(phone.texts().contains("Destination: Mall"));
        assertEquals(1, phone.started.stream().filter(s -> s.startsWith(LastMileActivity.class.getName())).count());
    }

    @Test
    public void backClosesLastMileAndDropsTheListener() {
        records(true, true);
        phone.gps(48.1, 11.5);
        phone.start(MainActivity.class, null);
        LastMileActivity lastMile = (LastMileActivity) phone.start(LastMileActivity.class, null);
        // Starting the activity directly registers it as the controller's listener and counts a
        // walk.
        assertTrue(LastMileActivity.isShowing() && controller.getLastmileListener() == lastMile);
        // Opening the last mile counts one walk for the usage statistics.
        assertEquals(1, phone.app.getSharedPreferences("userbehavior", Context.MODE_PRIVATE).getInt("walk", 0));
        until(() -> phone.texts().contains("Walk: 74 m"));
        // Refreshing through the listener with type 2 leaves only the car on screen.
        controller.getLastmileListener().refresh(2, true);
        assertFalse(phone.texts().contains("Destination: Mall"));
        // The title back button finishes the screen and clears the listener, so later HU commands
        // find no screen to refresh.
        phone.click(R.id.ll_common_title_back);
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(LastMileActivity.isShowing());
        assertNull(controller.getLastmileListener());
    }
}
