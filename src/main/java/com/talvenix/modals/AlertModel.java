/*
 * Holds one stored location as four strings: latitude, longitude, date and index. Each field is
 * read and written only through its getter and setter. All fields start null, and none of the
 * setters checks its value.
 */
package com.talvenix.modals;

public class AlertModel {
    private String latitude;
    private String longitude;
    private String date;
    /**
     * index is kept as a String like the rest, so the adapter can pass it straight to setText.
     */
    private String index;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
