/*
 * Realm record of one coordinate pair with a time string. The coordinates are primitive doubles,
 * so unset values read as 0.0 rather than null.
 */
package com.talvenix.modals;

import io.realm.RealmObject;

import java.io.Serializable;

public class SingleLocModal extends RealmObject implements Serializable {
    private String time;
    private double lat;
    private double lng;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public SingleLocModal() {
    }

    public SingleLocModal(String time, double lat, double lng) {
        this.time = time;
        this.lat = lat;
        this.lng = lng;
    }

    public String getTime() {
        return time;
    }

    /**
     * Setters return this, so values can be chained, as in new
     * SingleLocModal().setLat(a).setLng(b).
     */
    public SingleLocModal setTime(String time) {
        this.time = time;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public SingleLocModal setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public double getLng() {
        return lng;
    }

    public SingleLocModal setLng(double lng) {
        this.lng = lng;
        return this;
    }
}
