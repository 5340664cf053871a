/*
 * Serializable value object that holds the details of one trip entry in the list returned by the
 * server. Its dest_tracknumb is what TripsFragment sends when a trip is started or ended. Every
 * field is set through a single 19-argument constructor, and each setter returns this so that
 * changes can be chained.
 */
package com.talvenix.modals;

import java.io.Serializable;

public class Trip implements Serializable{
    /**
     * Copied into TripsFragment's tracknumb by both press handlers and sent with the step request.
     */
    private String dest_tracknumb;
    private String invoice_date;
    private String vehicle_name;
    private String origin;
    private String invoice;
    private String destination;
    private int distance;
    /**
     * Driver, Mobile, LastStepNo and DestCount start with a capital letter, unlike the other
     * fields.
     */
    private String Driver;
    /**
     * Mobile and imei are held as long, so any leading zero of those numbers is not kept.
     */
    private long Mobile;
    private long imei;
    /**
     * The entry and exit times are plain strings; nothing here parses or checks them.
     */
    private String origin_entrydt;
    private String origin_exitdt;
    private String dest_entrydt;
    private String dest_exitdt;
    private String status;
    private int LastStepNo;
    private int DestCount;
    private int destorder;
    private String trip_tracknumb;

    /**
     * Arguments are assigned strictly by position, and many neighbouring ones are Strings;
     * swapping two of them, such as origin and invoice, still compiles but stores the values in
     * the wrong fields.
     */
    public Trip(String dest_tracknumb, String invoice_date, String vehicle_name, String origin, String invoice, String destination, int distance, String driver, long mobile, long imei, String origin_entrydt, String origin_exitdt, String dest_entrydt, String dest_exitdt, String status, int lastStepNo, int destCount, int destorder, String trip_tracknumb) {
        this.dest_tracknumb = dest_tracknumb;
        this.invoice_date = invoice_date;
        this.vehicle_name = vehicle_name;
        this.origin = origin;
        this.invoice = invoice;
        this.destination = destination;
        this.distance = distance;
        // Works without this because the parameter driver differs in case from the field Driver;
        // giving the parameter the same name as the field would turn these four lines into
        // self-assignments.
        Driver = driver;
        Mobile = mobile;
        this.imei = imei;
        this.origin_entrydt = origin_entrydt;
        this.origin_exitdt = origin_exitdt;
        this.dest_entrydt = dest_entrydt;
        this.dest_exitdt = dest_exitdt;
        this.status = status;
        LastStepNo = lastStepNo;
        DestCount = destCount;
        this.destorder = destorder;
        this.trip_tracknumb = trip_tracknumb;
    }

    public String getDest_tracknumb() {
        return dest_tracknumb;
    }

    /**
     * Returning this allows chaining, as in trip.setStatus(s).setLastStepNo(n).
     */
    public Trip setDest_tracknumb(String dest_tracknumb) {
        this.dest_tracknumb = dest_tracknumb;
        return this;
    }

    public String getInvoice_date() {
        return invoice_date;
    }

    public Trip setInvoice_date(String invoice_date) {
        this.invoice_date = invoice_date;
        return this;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public Trip setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
        return this;
    }

    public String getOrigin() {
        return origin;
    }

    public Trip setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public String getInvoice() {
        return invoice;
    }

    public Trip setInvoice(String invoice) {
        this.invoice = invoice;
        return this;
    }

    public String getDestination() {
        return destination;
    }

    public Trip setDestination(String destination) {
        this.destination = destination;
        return this;
    }

    public int getDistance() {
        return distance;
    }

    public Trip setDistance(int distance) {
        this.distance = distance;
        return this;
    }

    public String getDriver() {
        return Driver;
    }

    public Trip setDriver(String driver) {
        Driver = driver;
        return this;
    }

    public long getMobile() {
        return Mobile;
    }

    public Trip setMobile(long mobile) {
        Mobile = mobile;
        return this;
    }

    public long getImei() {
        return imei;
    }

    public Trip setImei(long imei) {
        this.imei = imei;
        return this;
    }

    public String getOrigin_entrydt() {
        return origin_entrydt;
    }

    public Trip setOrigin_entrydt(String origin_entrydt) {
        this.origin_entrydt = origin_entrydt;
        return this;
    }

    public String getOrigin_exitdt() {
        return origin_exitdt;
    }

    public Trip setOrigin_exitdt(String origin_exitdt) {
        this.origin_exitdt = origin_exitdt;
        return this;
    }

    public String getDest_entrydt() {
        return dest_entrydt;
    }

    public Trip setDest_entrydt(String dest_entrydt) {
        this.dest_entrydt = dest_entrydt;
        return this;
    }

    public String getDest_exitdt() {
        return dest_exitdt;
    }

    public Trip setDest_exitdt(String dest_exitdt) {
        this.dest_exitdt = dest_exitdt;
        return this;
    }

    /**
     * The status text is stored as given and is not interpreted in this class.
     */
    public String getStatus() {
        return status;
    }

    public Trip setStatus(String status) {
        this.status = status;
        return this;
    }

    public int getLastStepNo() {
        return LastStepNo;
    }

    public Trip setLastStepNo(int lastStepNo) {
        LastStepNo = lastStepNo;
        return this;
    }

    public int getDestCount() {
        return DestCount;
    }

    public Trip setDestCount(int destCount) {
        DestCount = destCount;
        return this;
    }

    public int getDestorder() {
        return destorder;
    }

    public Trip setDestorder(int destorder) {
        this.destorder = destorder;
        return this;
    }

    /**
     * A separate track number from dest_tracknumb; TripsFragment sends only dest_tracknumb.
     */
    public String getTrip_tracknumb() {
        return trip_tracknumb;
    }

    public Trip setTrip_tracknumb(String trip_tracknumb) {
        this.trip_tracknumb = trip_tracknumb;
        return this;
    }
}
