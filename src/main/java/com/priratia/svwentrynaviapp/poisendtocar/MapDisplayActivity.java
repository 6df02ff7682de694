/*
 * Shows a map centred on the phone's position. onCreate and the location button call locate, which
 * starts location through PoiSendManager when permission is held and then runs centre. centre
 * moves the camera to the last fix and keeps a single marker there; while there is no fix yet, it
 * posts itself again each second on the handler. Pending runs are cleared before each locate and
 * on destroy, so only one poll loop exists and none outlives the activity.
 */
package com.priratia.svwentrynaviapp.poisendtocar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PermissionCodes;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendManager;
import com.priratia.svwentrynaviapp.poisendtocar.search.SearchActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

/**
 * Map centred on the phone's location, with a search field that opens SearchActivity.
 */
public class MapDisplayActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;

    private AMap aMap;

    private Marker locationMarker;

    /**
     * Created while the activity's fields are set up on the main thread, so centre runs there and
     * may touch the map.
     */
    private final Handler handler = new Handler();

    /** Centres the map on the last fix; without one yet, looks again a second later. */
    private final Runnable centre = new Runnable() {
        @Override
        public void run() {
            LatLng here = PoiSendManager.getInstance(MapDisplayActivity.this).getLocation(false);
            if (here == null) {
                // Polls every 1000 ms until PoiSendManager has a stored fix; getLocation(false)
                // never starts location itself.
                handler.postDelayed(this, 1000);
                return;
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16));
            if (locationMarker == null) {
                // The marker is created once and moved afterwards, so repeated centring leaves a
                // single marker on the map.
                locationMarker = aMap.addMarker(new MarkerOptions().position(here));
            } else {
                locationMarker.setPosition(here);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_display);
        setStatusBarMargin(findViewById(R.id.ll_map_display_alltitle), this);
        mapView = findViewById(R.id.map_display);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        findViewById(R.id.btn_map_display_back).setOnClickListener(this);
        findViewById(R.id.tv_map_display_search).setOnClickListener(this);
        findViewById(R.id.btn_map_display_location).setOnClickListener(this);
        locate();
    }

    /** Asks for location permission or starts location when there is no fix yet; centres on the fix. */
    private void locate() {
        // Drops any pending poll so that repeated taps on the location button don't start parallel
        // loops.
        handler.removeCallbacks(centre);
        if (StringUtil.hasPermission(this, PermissionCodes.LOCATION_PERMISSIONS, 100)) {
            // Runs only when hasPermission returns true; getLocation(true) starts location only
            // while no fix is stored.
            PoiSendManager.getInstance(this).getLocation(true);
        }
        centre.run();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_map_display_back:
                finish();
                break;
            case R.id.tv_map_display_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.btn_map_display_location:
                locate();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs each activity lifecycle call forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy here all do so.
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
        // Removing centre before the map is destroyed stops a pending poll from touching a
        // destroyed map.
        handler.removeCallbacks(centre);
        mapView.onDestroy();
    }
}
