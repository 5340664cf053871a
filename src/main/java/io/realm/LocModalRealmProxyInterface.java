/*
 * Get and set pairs for a String indexValue, a String msg and a Date time, matching
 * LocModalFullRealmProxyInterface except for the index accessor names.
 */
package io.realm;

import java.util.Date;

public interface LocModalRealmProxyInterface {
    public String realmGet$indexValue();
    public void realmSet$indexValue(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public Date realmGet$time();
    public void realmSet$time(Date value);
}
