/*
 * Realm record of one latitude and longitude pair with a date kept as text. The coordinates are
 * boxed Doubles, so they can be null, and their setters return this so calls can be chained.
 */
package com.talvenix.modals;

import io.realm.RealmObject;

import java.io.Serializable;

public class AccuracyLocationModal extends RealmObject implements Serializable{
    private String date;
    private Double latitude;
    private Double longitude;

    /**
     * Realm needs a public no-argument constructor to create instances when reading.
     */
    public AccuracyLocationModal(){}

    public AccuracyLocationModal(Double latitude,Double longitude,String date){

        this.latitude=latitude;
        this.longitude=longitude;
        this.date=date;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Returning this allows chaining, as in new
     * AccuracyLocationModal().setLatitude(a).setLongitude(b); setDate returns void and so ends a
     * chain.
     */
    public AccuracyLocationModal setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public AccuracyLocationModal setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public void setDate(String date) {
        this.date=date;
    }
    /**
     * Returns the date string exactly as stored; it is never parsed here.
     */
    public String getDateStr(){
        return this.date;
    }
}
