/*
 * Drives the car connection through MainActivity against a HuStandIn on loopback, its UDP port
 * written into ConnectUtil.huUdpPort. start() builds the phone and the HU with an optional pairing
 * code and a model code, opens the home screen and records every state ConnectManager reports. It
 * joins a Wi-Fi only when an SSID is given. Tests then send text commands to the HU and wait with
 * until() for a screen or a wlan state: 101 then 102 are reported when a link comes up, and 104
 * follows refusals and losses. close() stops the phone and the HU after each test.
 */
package com.priratia.vwentrynaviapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.priratia.svwentrynaviapp.Phone;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.User_ManualActivity;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.fromhu.CarModeActivity;
import com.priratia.svwentrynaviapp.fromhu.ConnDisconnectActivity;
import com.priratia.svwentrynaviapp.fromhu.FailedSentActivity;
import com.priratia.svwentrynaviapp.fromhu.HeartStopActivity;
import com.priratia.svwentrynaviapp.fromhu.HuReject3Activity;
import com.priratia.svwentrynaviapp.fromhu.HuRejectActivity;
import com.priratia.svwentrynaviapp.fromhu.LMNDialogActivity;
import com.priratia.svwentrynaviapp.fromhu.LastMileController;
import com.priratia.svwentrynaviapp.fromhu.LoadingActivity;
import com.priratia.svwentrynaviapp.fromhu.SendToCarManager;
import com.priratia.svwentrynaviapp.fromhu.TimeErroModeActivity;
import com.priratia.svwentrynaviapp.fromhu.WaitSentActivity;
import com.priratia.svwentrynaviapp.fromhu.WifiStickActivity;
import com.priratia.svwentrynaviapp.fromhu.WifiStopActivity;
import com.priratia.svwentrynaviapp.lastmile.LastMileActivity;
import com.priratia.svwentrynaviapp.skin.SkinManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.vwentrynaviapp.core.connect.ConnectManager;
import com.priratia.vwentrynaviapp.core.connect.ConnectViwiMananger;
import com.priratia.vwentrynaviapp.core.udpconncet.ConnectUtil;
import com.priratia.vwentrynaviapp.core.udpconncet.PassWordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import hu.HuStandIn;

/** The car connection through the home screen and the real core classes, the HU stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CarConnectionTest {
    private HuStandIn hu;
    private Phone phone;
    private MainActivity main;
    /**
     * Every state ConnectManager reports, in order, appended by the listener that start() adds.
     */
    private final List<Integer> states = new ArrayList<>();

    @After
    public void close() {
        phone.closeAll();
        hu.stop();
    }

    /** The HU stand-in, then the home screen; the phone joins the Wi-Fi ssid (null: none yet). */
    private void start(String code, String model, String ssid) throws Exception {
        // The HU port is written into ConnectUtil.huUdpPort before the home screen opens, the
        // listener is added after it opens, and the Wi-Fi, when given, is joined last.
        phone = new Phone().grantOnRequest();
        hu = new HuStandIn(code, model, "LSVAA4182E2000001", "MIB-BT");
        hu.start(0);
        ConnectUtil.huUdpPort = hu.udpPort();
        main = (MainActivity) phone.start(MainActivity.class, null);
        ConnectManager.getInstantiation().addConnectListener((connected, state) -> states.add(state));
        if (ssid != null) {
            phone.wifi(ssid);
        }
    }

    /** Lets the app run until done holds, at most the given real seconds. */
    private void until(BooleanSupplier done, double seconds) {
        // Polls on wall-clock time, running the app 0.2 seconds per step; the final assertTrue
        // makes a timeout fail the test, whereas Phone.until returns a boolean for the caller to
        // assert.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.run(0.2);
        }
        assertTrue(done.getAsBoolean());
    }

    private void until(Class<?> screen) {
        until(() -> screen.isInstance(phone.top()), 10);
    }

    private static int state() {
        return ConnectManager.getInstantiation().getWlanState();
    }

    private int icon(int id) {
        ImageView view = main.findViewById(id);
        // Falls back to the background when the view has no drawable; either way the resource id
        // it was created from is returned, for comparing with R.drawable ids.
        return shadowOf(view.getDrawable() != null ? view.getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void joiningTheCarsWifiConnects() throws Exception {
        // No pairing code and no Wi-Fi at first, so tapping the connection icon shows the
        // unconnected text.
        start(null, "VW331/4", null);
        phone.click(R.id.img_homedesktop_conn);
        assertTrue(phone.texts().contains(main.getString(R.string.LANG_UNCONNECTED_MSG_Text)));
        phone.wifi("SVW_Car");
        until(WifiStickActivity.class);
        // Joining gives exactly 101 then 102, the connected icon and this model's car picture, a
        // binder, and a subscribe message at the HU.
        assertEquals(Arrays.asList(101, 102), states);
        assertEquals(R.drawable.home_connect, icon(R.id.img_homedesktop_conn));
        assertEquals(R.drawable.home_centercar_new_lavida_nf, icon(R.id.img_homedesktop_center));
        assertFalse(phone.texts().contains(main.getString(R.string.LANG_UNCONNECTED_MSG_Text)));
        assertNotNull(ConnectManager.getInstantiation().getBinder(main));
        assertTrue(hu.received.toString().contains("\"type\":\"subscribe\""));
        phone.click(R.id.stick_help);
        assertTrue(phone.top() instanceof User_ManualActivity);
        phone.back();
        // After noremind, the rejoin at the end must reach 102 and leave MainActivity on top.
        phone.click(R.id.noremind);
        assertTrue(phone.top() instanceof MainActivity);
        phone.click(R.id.img_homedesktop_conn);
        assertTrue(phone.texts().contains("Connected to car: MIB-BT"));
        // drop ends the link from the HU side: the disconnect dialog opens, and its detail is
        // WifiStopActivity.
        hu.command("drop");
        until(ConnDisconnectActivity.class);
        phone.click(R.id.btn_showAll);
        assertTrue(phone.top() instanceof WifiStopActivity);
        phone.click(R.id.udpconnect_ok);
        phone.wifi("SVW_Car");
        until(() -> state() == 102, 10);
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void pairingCodeAndRejects() throws Exception {
        // The HU requires code 1234, so joining opens PassWordActivity.
        start("1234", "VW331/4", "Car_HU");
        until(PassWordActivity.class);
        // OK with no code: the HU asks again, its answer in before the closing dialog is gone.
        PassWordActivity closing = PassWordActivity.instance;
        phone.find(R.id.btn_password_ok).performClick();
        Thread.sleep(500);
        until(() -> phone.top() instanceof PassWordActivity && phone.top() != closing, 10);
        assertTrue(PassWordActivity.isPassWordActivity);
        // Cancelling leaves state 104; leaving the Wi-Fi while the code screen is up closes it and
        // changes no state.
        phone.click(R.id.btn_password_cancel);
        assertEquals(104, state());
        phone.wifi("Car_HU");
        until(PassWordActivity.class);
        phone.wifi(null);
        assertFalse(phone.top() instanceof PassWordActivity);
        assertEquals(104, state());
        // Each pass enters a wrong code: the first, second and fourth show HuRejectActivity, the
        // third HuReject3Activity, and the state stays 104 each time.
        for (Class<?> dialog : Arrays.asList(HuRejectActivity.class, HuRejectActivity.class, HuReject3Activity.class,
                HuRejectActivity.class)) {
            phone.wifi("Car_HU");
            until(PassWordActivity.class);
            phone.text(R.id.edt_password, "9999");
            phone.click(R.id.btn_password_ok);
            until(dialog);
            assertEquals(104, state());
            phone.click(R.id.udpconnect_ok);
        }
        phone.wifi("Car_HU");
        until(PassWordActivity.class);
        // The right code connects and leaves the HU reject flag false.
        phone.text(R.id.edt_password, "1234");
        phone.click(R.id.btn_password_ok);
        until(() -> state() == 102, 10);
        assertFalse(AppPreferences.getHuReject(main));
    }

    @Test
    public void mismatchAndTimeError() throws Exception {
        start(null, "VW331/4", null);
        // After mismatch, joining opens CarModeActivity with that text and state 104; after
        // timeerror, joining opens TimeErroModeActivity, also at 104.
        hu.command("mismatch");
        phone.wifi("Car_HU");
        until(CarModeActivity.class);
        assertTrue(phone.texts().contains("This car's head unit does not work with SVW Entry Navi."));
        assertEquals(104, state());
        phone.click(R.id.udpconnect_ok);
        hu.command("timeerror");
        phone.wifi("Car_HU");
        until(TimeErroModeActivity.class);
        assertEquals(104, state());
        phone.click(R.id.udpconnect_ok);
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void heartbeatLossAndNoHu() throws Exception {
        start(null, "VW331/4", "Car_HU");
        until(() -> state() == 102, 10);
        // Nine seconds of running with heartbeats on must keep state 102.
        phone.run(9);
        assertEquals(102, state());
        hu.command("heartbeat off");
        // Wall time from heartbeat off to the disconnect dialog must lie strictly between 3.8 and
        // 10 seconds; the assertion message shows the measured milliseconds.
        long off = System.currentTimeMillis();
        until(ConnDisconnectActivity.class);
        long silent = System.currentTimeMillis() - off;
        assertTrue(silent + " ms", silent > 3800 && silent < 10000);
        assertEquals(R.drawable.home_unconnect, icon(R.id.img_homedesktop_conn));
        phone.click(R.id.btn_showAll);
        assertTrue(phone.top() instanceof HeartStopActivity);
        phone.click(R.id.udpconnect_ok);
        // With the HU stopped nothing answers, so joining must end on WifiStopActivity within 25
        // seconds and at state 104.
        hu.stop();
        phone.wifi("Car_HU");
        until(() -> phone.top() instanceof WifiStopActivity, 25);
        assertEquals(104, state());
    }

    @Test
    public void hotspotRules() throws Exception {
        start(null, "VW331/4", "Car_HU");
        until(() -> state() == 102, 10);
        // The hotspot drops a live link to 104 with the home screen still on top. Joining while it
        // is on only toasts the hotspot message and adds no state, so the list stays 101, 102,
        // 104. Turning it off reconnects.
        phone.hotspot(true);
        phone.run(5);
        assertEquals(104, state());
        assertTrue(phone.top() instanceof MainActivity);
        phone.wifi("Car_HU");
        assertEquals(main.getString(R.string.LANG_CONNECT_TOAST_Text_WlanHotPot), phone.lastToast());
        phone.run(5);
        assertEquals(Arrays.asList(101, 102, 104), states);
        phone.hotspot(false);
        until(() -> state() == 102, 10);
    }

    @Test
    public void brandSkinFollowsTheModelCode() throws Exception {
        List<Boolean> skins = new ArrayList<>();
        start(null, "SK326/0", null);
        // skins records each value SkinManager announces, from after the home screen opens until
        // the end.
        SkinManager.getInstance().addListener(skins::add);
        phone.wifi("Car_HU");
        until(() -> state() == 102, 10);
        // This model code must pass through LoadingActivity and switch to the _sk title, icon and
        // car picture.
        assertTrue(phone.started.toString().contains(LoadingActivity.class.getName()));
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(AppPreferences.isSkinSk(main));
        assertEquals(R.drawable.home_centercar_yeti_front, icon(R.id.img_homedesktop_center));
        assertEquals(R.drawable.home_connect_sk, icon(R.id.img_homedesktop_conn));
        assertEquals(R.drawable.bg_common_title_sk, shadowOf(main.findViewById(R.id.ll_homedesktop_alltitle).getBackground()).getCreatedFromResId());
        // A second HU with another model, VIN and name on a new port replaces the first;
        // ConnectUtil.huUdpPort must follow it, and losing the old link shows the disconnect
        // dialog before the rejoin.
        hu.stop();
        hu = new HuStandIn(null, "VW416/0", "LSVAA4182E2000002", "MIB-2");
        hu.start(0);
        ConnectUtil.huUdpPort = hu.udpPort();
        until(ConnDisconnectActivity.class);
        phone.wifi("Car_HU");
        until(() -> state() == 102 && !AppPreferences.isSkinSk(main), 10);
        // Exactly one change each way: true on the first car, false on the second.
        assertEquals(Arrays.asList(true, false), skins);
        assertEquals(R.drawable.home_connect, icon(R.id.img_homedesktop_conn));
        // The closed loading dialogs are no longer told of skin changes.
        List<?> listeners = ReflectionHelpers.getField(SkinManager.getInstance(), "listeners");
        assertFalse(listeners.stream().anyMatch(l -> l instanceof LoadingActivity));
    }

    @Test
    public void lastMileEvents() throws Exception {
        start(null, "VW331/4", "Car_HU");
        until(() -> state() == 102, 10);
        // A lastmile command takes a number, then entries of name,address,lat,lng separated by
        // ';'; 1 opens LMNDialogActivity showing the entry's address.
        hu.command("lastmile 1 Plaza,Road 1,31.2,121.4");
        until(LMNDialogActivity.class);
        assertTrue(phone.texts().contains("Address: Road 1"));
        LMNDialogActivity dialog = (LMNDialogActivity) phone.top();
        // 3 with two entries must update the same dialog to show both addresses and store the
        // first entry's address as the car location, with LastMileController at state 1.
        hu.command("lastmile 3 My car,Lot B,31.1,121.3;Mall,Road 2,31.3,121.5");
        until(() -> phone.texts().contains("Address: Lot B"), 10);
        assertTrue(dialog == phone.top() && phone.texts().contains("Address: Road 2"));
        assertEquals("Lot B", new WlanSettings(main).getCarInfo().getCarLocation());
        assertEquals(1, LastMileController.getInstance().getState());
        phone.click(R.id.btn_fromhu_dialog_go);
        assertTrue(phone.top() instanceof LastMileActivity);
    }

    @Test
    public void poiKeptUntilConnectedIsCountedOrShownAsFailed() throws Exception {
        start(null, "VW331/4", null);
        PoiModel poi = new PoiModel();
        poi.setName("Coffee");
        poi.setLatitude(31.2);
        poi.setLongitude(121.4);
        // Sending before any Wi-Fi opens WaitSentActivity and keeps the POI. Joining then delivers
        // it, raises the poi count in the userbehavior preferences to 1 and empties the kept list.
        SendToCarManager.getInstance().sendPoi(poi, main, ConnectManager.getInstantiation().getBinder(main));
        until(WaitSentActivity.class);
        phone.click(R.id.btn_warm_dialog);
        phone.wifi("Car_HU");
        until(() -> main.getSharedPreferences("userbehavior", Context.MODE_PRIVATE).getInt("poi", 0) == 1, 10);
        assertTrue(hu.received.toString().contains("\"type\":\"poi\",\"name\":\"Coffee\""));
        assertTrue(AppPreferences.getPoiSave(main).isEmpty());
        // After mainDisconnect the next POI is kept again; with the HU failing POIs, joining ends
        // on FailedSentActivity and the count stays 1, so failed sends are not counted.
        ConnectViwiMananger.getInstantiation().mainDisconnect(main);
        SendToCarManager.getInstance().sendPoi(poi, main, ConnectManager.getInstantiation().getBinder(main));
        until(WaitSentActivity.class);
        phone.click(R.id.btn_warm_dialog);
        hu.command("poi fail");
        phone.wifi("Car_HU");
        until(FailedSentActivity.class);
        assertEquals(1, main.getSharedPreferences("userbehavior", Context.MODE_PRIVATE).getInt("poi", 0));
    }
}
