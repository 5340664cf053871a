/*
 * Stand-in for Realm's RealmObject (Realm's native Android store is not served here).
 * Objects of a RealmObject subclass live in the in-memory store of Realm's stand-in.
 */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    public void deleteFromRealm() {
        realm.store(getClass()).remove(this);
    }
}
