/*
 * Stand-in for Realm's RealmConfiguration: names the one default in-memory store.
 */
package io.realm;

public class RealmConfiguration {
    final String path;

    RealmConfiguration(String path) {
        this.path = path;
    }
}
