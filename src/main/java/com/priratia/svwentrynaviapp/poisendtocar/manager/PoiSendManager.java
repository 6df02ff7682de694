/*
 * Keeps one application-wide AMap location client and the last usable fix. startLocation creates
 * the client on first use and starts it with a new option on each call. Each successful fix is
 * reverse geocoded. onRegion stores the fix only when that answer arrives or when the geocoder
 * cannot start; it then saves the province and adCode to preferences and passes the fix to the
 * single registered listener. getLocation therefore stays null until the first geocode answer.
 * release tears the client down, so the next startLocation builds a new one.
 */
package com.priratia.svwentrynaviapp.poisendtocar.manager;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.AppPreferences;

/**
 * The phone's location (AMap location client, GPS mode). Keeps the last fix; a GPS fix has no
 * region, so AMap's reverse geocoding adds city, province and adCode before the fix is stored and
 * handed to the listener.
 */
public class PoiSendManager implements AMapLocationListener {
    private static PoiSendManager instance;

    private final Context context;

    private AMapLocationClient client;

    private PoiSendCallback.LocationListener locationListener;

    private AMapLocation lastLocation;

    private String tag = "PoiSendManager";

    private PoiSendManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PoiSendManager getInstance(Context context) {
        if (instance == null) {
            instance = new PoiSendManager(context);
        }
        return instance;
    }

    public void setLocationListener(PoiSendCallback.LocationListener listener) {
        this.locationListener = listener;
    }

    /**
     * Starts the location client; once asks for a single fix.
     */
    public void startLocation(Context ctx, boolean once) {
        try {
            // The client is built once and reused; later calls only replace its option and start
            // it again.
            if (client == null) {
                client = new AMapLocationClient(context);
                client.setLocationListener(this);
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            // With once false, the client keeps reporting every 2000 ms until stopLocation or
            // release.
            option.setOnceLocation(once);
            option.setInterval(2000);
            client.setLocationOption(option);
            client.startLocation();
        } catch (Exception e) {
            // Errors while building or starting the client are only logged; no listener is told
            // and no fix follows from this call.
            Logger.info(tag, "startLocation " + e.getMessage());
        }
    }

    public void stopLocation(Context ctx) {
        if (client != null) {
            // Stops updates but keeps the client, so startLocation can restart it without
            // rebuilding.
            client.stopLocation();
        }
    }

    public void release() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
        // Also drops the listener, so a screen must register again after release.
        locationListener = null;
    }

    /**
     * The last fix as a LatLng, or null before the first fix; start also starts location when
     * there is no fix yet.
     */
    public LatLng getLocation(boolean start) {
        if (lastLocation == null) {
            if (start) {
                // Uses the application context and starts continuous location, not a single fix.
                startLocation(context, false);
            }
            return null;
        }
        return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /** The last fix, or before the first fix a location with no region (as a fix that could not be placed). */
    public AMapLocation getLocationInfo() {
        return lastLocation != null ? lastLocation : new AMapLocation("");
    }

    @Override
    public void onLocationChanged(final AMapLocation location) {
        // Null or failed fixes are dropped, so lastLocation only ever holds a successful fix.
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            return;
        }
        try {
            GeocodeSearch search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int resultCode) {
                    RegeocodeAddress address = result == null ? null : result.getRegeocodeAddress();
                    // Region fields are filled only for a successful answer that has an address;
                    // otherwise the fix is stored without them.
                    if (resultCode == AMapException.CODE_AMAP_SUCCESS && address != null) {
                        location.setCity(address.getCity());
                        location.setProvince(address.getProvince());
                        location.setAdCode(address.getAdCode());
                    }
                    // Called on success and on failure alike, so a geocoding error delays a fix
                    // but never loses it.
                    onRegion(location);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int resultCode) {
                }
            });
            // Searches within 1000 m of the fix, with coordinates given in AMap's system.
            search.getFromLocationAsyn(new RegeocodeQuery(
                    new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000, GeocodeSearch.AMAP));
        } catch (Exception e) {
            Logger.info(tag, "regeocode " + e.getMessage());
            // If the geocoder cannot be built or started, the fix is stored at once without a
            // region.
            onRegion(location);
        }
    }

    /** Keeps the fix, stores its province and adCode, and hands it to the listener. */
    private void onRegion(AMapLocation location) {
        // Overwritten by every stored fix; the preferences then follow the newest fix, even when
        // its province or adCode is missing.
        lastLocation = location;
        AppPreferences.RegionPreferences.setProvince(context, location.getProvince());
        AppPreferences.RegionPreferences.setAdCode(context, location.getAdCode());
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }
}
