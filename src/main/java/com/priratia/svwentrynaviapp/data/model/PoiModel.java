/*
 * Plain data holder for one point of interest. HistoryDbManager writes each field to its own
 * column and reads it back for POI rows, and SendToCarManager sends the name, address, latitude
 * and longitude as JSON. Being Serializable lets it travel inside SearchHistoryItem and between
 * screens.
 */
package com.priratia.svwentrynaviapp.data.model;

import java.io.Serializable;

/**
 * A point of interest as the app keeps it: filled from an AMap PoiItem, stored in the search
 * history and passed between screens.
 */
public class PoiModel implements Serializable {
    /**
     * Fixed so a serialized instance stays readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String poiId;
    private String name;
    private String address;
    /**
     * Plain doubles, 0.0 until set; stored in REAL columns and sent as "lat" and "lng".
     */
    private double latitude;
    private double longitude;
    private String city;
    private String province;
    private String adCode;

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
