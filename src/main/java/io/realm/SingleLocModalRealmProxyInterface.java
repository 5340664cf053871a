/*
 * Get and set pairs for lat and lng as primitive doubles, which cannot be null, plus a String
 * time.
 */
package io.realm;

public interface SingleLocModalRealmProxyInterface {
    public double realmGet$lat();
    public void realmSet$lat(double value);
    public double realmGet$lng();
    public void realmSet$lng(double value);
    public String realmGet$time();
    public void realmSet$time(String value);
}
