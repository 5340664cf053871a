/*
 * Paired get and set accessors for latitude and longitude as boxed Double values, which may be
 * null, plus a String date.
 */
package io.realm;

public interface AccuracyLocationModalRealmProxyInterface {
    public Double realmGet$latitude();
    public void realmSet$latitude(Double value);
    public Double realmGet$longitude();
    public void realmSet$longitude(Double value);
    public String realmGet$date();
    public void realmSet$date(String value);
}
