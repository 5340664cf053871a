/*
 * Paired get and set accessors for a String index, a String message and a java.util.Date time.
 */
package io.realm;

import java.util.Date;

public interface LocModalFullRealmProxyInterface {
    public String realmGet$index();
    public void realmSet$index(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public Date realmGet$time();
    public void realmSet$time(Date value);
}
