/*
 * Shows the car record and the destination record saved in WlanSettings, plus the phone's
 * location, as map markers and text rows with straight-line distances. onCreate marks the screen
 * as showing, registers it as LastMileController's listener and draws once. refresh is also the
 * listener callback, and waitForFix calls it again once the first location arrives. The static
 * showing flag and the listener are set together in onCreate and cleared together in onDestroy, so
 * other code can tell whether this screen is up.
 */
package com.priratia.svwentrynaviapp.lastmile;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.fromhu.AutoInfo;
import com.priratia.svwentrynaviapp.fromhu.CarInfo;
import com.priratia.svwentrynaviapp.fromhu.LastMileController;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PermissionCodes;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;
import com.priratia.vwentrynaviapp.core.userbehavi.UserBehaviorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the parked car, the destination and the phone, with the walking distances. From onCreate
 * to onDestroy it is showing and LastMileController's listener (LMNDialogActivity refreshes it
 * from on top).
 */
public class LastMileActivity extends BaseActivity implements LastMileController.LastMileListener {
    /**
     * Static, so it is shared by all instances of the screen; set true in onCreate and false in
     * onDestroy.
     */
    private static boolean showing = false;

    private String tag = "LastMileActivity";

    private MapView mapView;

    /**
     * The last type passed to refresh; waitForFix reuses it so the redraw after the first location
     * keeps the same records.
     */
    private int showType;

    /**
     * Built with the no-argument constructor while the activity is created, so it posts to the
     * main thread and waitForFix may touch views and the map.
     */
    private final Handler handler = new Handler();

    /** Until the phone's first fix: reads it again every second, then shows it. */
    private final Runnable waitForFix = new Runnable() {
        @Override
        public void run() {
            // Polls instead of listening; the repost chain stops either when a location exists or
            // when onDestroy removes the callback.
            if (PoiSendManager.getInstance(LastMileActivity.this).getLocation(false) == null) {
                handler.postDelayed(this, 1000);
            } else {
                refresh(showType, false);
            }
        }
    };

    /** The markers on the map: car, destination, phone. */
    final List<Marker> markers = new ArrayList<>();

    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_mile);
        setStatusBarMargin(findViewById(R.id.common_title), this);
        ((TextView) findViewById(R.id.tv_common_title_text)).setText(R.string.LANG_HOME_DESKTOP_LastMileNavigation);
        findViewById(R.id.ll_common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mapView = findViewById(R.id.map_lastmile);
        mapView.onCreate(savedInstanceState);
        LastMileController controller = LastMileController.getInstance();
        showing = true;
        // From here the controller may call refresh at any time, until onDestroy clears the
        // listener.
        controller.setLastmileListener(this);
        UserBehaviorManager.getInstance(this).countWalk();
        PoiSendManager location = PoiSendManager.getInstance(this);
        if (location.getLocation(false) == null) {
            // No fix yet: wait for it, leaving the location listener as it is; a permission
            // granted later (code 100) starts location.
            if (StringUtil.hasPermission(this, PermissionCodes.LOCATION_PERMISSIONS, 100)) {
                location.startLocation(this, false);
            }
            // Polling starts even without permission, so it keeps reposting every second until a
            // location arrives or the activity is destroyed.
            handler.postDelayed(waitForFix, 1000);
        }
        // The home button's last branch gives no type and sets state 2: both records.
        refresh(getIntent().getIntExtra("showType", controller.getState() == 2 ? 3 : controller.getShowType()), false);
    }

    @Override
    public void refresh(int showType, boolean car) {
        Logger.info(tag, "refresh " + showType + " car " + car);
        this.showType = showType;
        WlanSettings settings = new WlanSettings(this);
        // Type 1 hides the car record, types 2 and 4 hide the destination, and any other value,
        // such as 3, shows both. A record that WlanSettings returns as null also hides its row.
        CarInfo carInfo = showType == 1 ? null : settings.getCarInfo();
        AutoInfo autoInfo = showType == 2 || showType == 4 ? null : settings.getAutoInfo();
        LatLng phone = PoiSendManager.getInstance(this).getLocation(false);
        AMap map = mapView.getMap();
        // Clearing first keeps repeated refreshes from stacking duplicate markers on the map.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        findViewById(R.id.ll_lastmile_car).setVisibility(carInfo == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_lastmile_auto).setVisibility(autoInfo == null ? View.GONE : View.VISIBLE);
        if (carInfo != null) {
            LatLng at = new LatLng(carInfo.getCarLatitude(), carInfo.getCarLongitude());
            markers.add(map.addMarker(new MarkerOptions().position(at).title(carInfo.getCarLocName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
            bounds.include(at);
            setText(R.id.tv_lastmile_car, getString(R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Vehicle_Location) + carInfo.getCarLocName());
            setText(R.id.tv_lastmile_caraddress, getString(R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Address2) + carInfo.getCarLocation());
            // Empty while there is no phone location; the row is filled when waitForFix calls
            // refresh again.
            setText(R.id.tv_lastmile_cardistance, distance(phone, at));
        }
        if (autoInfo != null) {
            LatLng at = new LatLng(autoInfo.getAutoLatitude(), autoInfo.getAutoLongitude());
            markers.add(map.addMarker(new MarkerOptions().position(at).title(autoInfo.getAutoName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
            bounds.include(at);
            setText(R.id.tv_lastmile_auto, getString(R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Destination) + autoInfo.getAutoName());
            setText(R.id.tv_lastmile_autoaddress, getString(R.string.LANG_AUTOMATIC_ACTIVATION_NOTICE_POPUP_Address1) + autoInfo.getAutoLocation());
            setText(R.id.tv_lastmile_autodistance, distance(phone, at));
        }
        // The phone marker has no title and is green; it counts toward the camera bounds like the
        // others.
        if (phone != null) {
            markers.add(map.addMarker(new MarkerOptions().position(phone)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
            bounds.include(phone);
        }
        // Skipped when nothing was included in the builder; the 100 is the padding around the
        // fitted bounds.
        if (!markers.isEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** Straight-line distance from the phone's fix (none: empty), in m below 1 km. */
    private String distance(LatLng phone, LatLng to) {
        if (phone == null) {
            return "";
        }
        // Example: 850.4 m is rounded to 850 and goes to the metre string; 2350 m passes 2.35 as a
        // float to the km string, whose format sets the digits shown.
        float meters = AMapUtils.calculateLineDistance(phone, to);
        return meters < 1000 ? getString(R.string.LANG_LASTMILE_Distance_m, Math.round(meters))
                : getString(R.string.LANG_LASTMILE_Distance_km, meters / 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle call forwarded to it, as onPause,
        // onSaveInstanceState and onDestroy also do.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing = false;
        LastMileController.getInstance().setLastmileListener(null);
        // Removing the pending poll stops waitForFix from calling refresh on the map of a
        // destroyed screen.
        handler.removeCallbacks(waitForFix);
        mapView.onDestroy();
    }
}
