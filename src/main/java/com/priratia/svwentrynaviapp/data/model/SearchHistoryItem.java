/*
 * Holds one search history entry: its time, its kind, the keyword, and for the POI kind a
 * PoiModel. HistoryDbManager maps it to and from a table row and sorts by time.
 */
package com.priratia.svwentrynaviapp.data.model;

import java.io.Serializable;

/**
 * One row of the search history: a POI (type 1) or a search keyword (type 2).
 */
public class SearchHistoryItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private long time;
    private int searchType;
    private String keywords;
    private PoiModel poiModel;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** 1 = POI, 2 = keyword. */
    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public PoiModel getPoiModel() {
        return poiModel;
    }

    public void setPoiModel(PoiModel poiModel) {
        this.poiModel = poiModel;
    }

    /**
     * "latitude,longitude" of the POI, written as double + "," + double, e.g. "31.23,121.47".
     */
    public String getLocationString() {
        // Only POI items carry a PoiModel, so this is for type 1 only. Double.toString is
        // locale-independent and can give exponent form, e.g. 1.0E-4.
        return poiModel.getLatitude() + "," + poiModel.getLongitude();
    }
}
