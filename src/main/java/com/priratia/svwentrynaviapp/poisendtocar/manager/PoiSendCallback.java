/*
 * Declares the listeners for location fixes from PoiSendManager and for POI search answers from
 * PoiSearchTask; the search answer also carries the search centre.
 */
package com.priratia.svwentrynaviapp.poisendtocar.manager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

/**
 * Callbacks of the location and POI search parts.
 */
public interface PoiSendCallback {

    interface LocationListener {
        void onLocationChanged(AMapLocation loc);
    }

    interface OnPoiSearchListener {
        void onPoiItemSearched(PoiItem item, int resultCode);

        void onPoiSearched(PoiResult result, int resultCode, LatLng location);
    }
}
