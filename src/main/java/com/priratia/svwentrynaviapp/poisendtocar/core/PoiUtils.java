/*
 * Converts between AMap POI items, the app's PoiModel and search history rows. It also turns AMap
 * result codes and the search box text into plain strings.
 */
package com.priratia.svwentrynaviapp.poisendtocar.core;

import android.widget.EditText;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.priratia.svwentrynaviapp.data.model.PoiModel;
import com.priratia.svwentrynaviapp.data.model.SearchHistoryItem;

/**
 * Helpers between AMap's POI types, the history rows and the search box.
 */
public class PoiUtils {

    public static String getInputText(EditText editText) {
        // Strips leading and trailing whitespace, so " cafe " becomes "cafe".
        return editText.getText().toString().trim();
    }

    /**
     * "success" for AMap's result code 1000, else a short reason.
     */
    public static String getResultMessage(int resultCode) {
        switch (resultCode) {
            case AMapException.CODE_AMAP_SUCCESS:
                return "success";
            case AMapException.CODE_AMAP_INVALID_USER_KEY:
                return "invalid key";
            case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
            // Host lookup failures and network failures map to the same message.
            case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
                return "network error";
            default:
                return "error " + resultCode;
        }
    }

    public static SearchHistoryItem toHistoryItem(PoiModel poi, String keyword, int searchType) {
        SearchHistoryItem item = new SearchHistoryItem();
        // The time is taken when the row is built, not when the search ran.
        item.setTime(System.currentTimeMillis());
        item.setSearchType(searchType);
        item.setKeywords(keyword);
        item.setPoiModel(poi);
        return item;
    }

    public static PoiModel fillFromPoiItem(PoiModel poi, PoiItem item) {
        // Fills and returns the given model rather than a new one, so callers can pass new
        // PoiModel() and use the return value.
        poi.setPoiId(item.getPoiId());
        poi.setName(item.getTitle());
        poi.setAddress(item.getSnippet());
        // Without a coordinate, the model's latitude and longitude keep whatever values they held
        // before.
        if (item.getLatLonPoint() != null) {
            poi.setLatitude(item.getLatLonPoint().getLatitude());
            poi.setLongitude(item.getLatLonPoint().getLongitude());
        }
        poi.setCity(item.getCityName());
        poi.setProvince(item.getProvinceName());
        poi.setAdCode(item.getAdCode());
        return poi;
    }

    public static PoiModel toSendPoi(SearchHistoryItem item) {
        // Returns the same model object the history item holds, not a copy.
        return item.getPoiModel();
    }
}
