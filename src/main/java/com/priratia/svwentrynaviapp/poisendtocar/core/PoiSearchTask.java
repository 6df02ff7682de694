/*
 * Runs one AMap POI search per instance. The constructor builds a paged keyword query, optionally
 * bounds it around a centre, and starts it asynchronously with itself as the listener. Both AMap
 * callbacks are re-posted to the activity's UI thread before they reach the caller's listener. The
 * search result also carries back the centre the search used, so the caller can tell which area it
 * covers.
 */
package com.priratia.svwentrynaviapp.poisendtocar.core;

import android.app.Activity;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.poisendtocar.manager.PoiSendCallback;

/**
 * One AMap POI search, started by the constructor; the answer comes back on the UI thread.
 */
public class PoiSearchTask implements PoiSearch.OnPoiSearchListener {
    private final Activity activity;

    private final LatLng center;

    private final PoiSendCallback.OnPoiSearchListener listener;

    public PoiSearchTask(Activity activity, String keyword, int page, int pageSize, boolean categorySearch,
                         LatLng center, PoiSendCallback.OnPoiSearchListener listener) {
        this.activity = activity;
        this.center = center;
        this.listener = listener;
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(pageSize);
        query.setPageNum(page);
        try {
            PoiSearch search = new PoiSearch(activity, query);
            if (categorySearch && center != null) {
                // Only category searches that have a centre get a 5000 m circle around it; keyword
                // searches, and any search without a centre, run unbounded.
                search.setBound(new PoiSearch.SearchBound(new LatLonPoint(center.latitude, center.longitude), 5000));
            }
            search.setOnPoiSearchListener(this);
            search.searchPOIAsyn();
        } catch (Exception e) {
            Logger.info("PoiSearchTask", "search failed " + e.getMessage());
            // A failure to create or start the search reaches the listener as a null result with
            // the unknown-error code, through the same UI-thread path as a real answer.
            onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR);
        }
    }

    @Override
    public void onPoiSearched(final PoiResult result, final int resultCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, resultCode, center);
            }
        });
    }

    @Override
    public void onPoiItemSearched(final PoiItem item, final int resultCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPoiItemSearched(item, resultCode);
            }
        });
    }
}
