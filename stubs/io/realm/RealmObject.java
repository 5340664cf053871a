/*
 * Stand-in for Realm's RealmObject (Realm's native Android store is not served here).
 * Objects of a RealmObject subclass live in the in-memory store of Realm's stand-in, bound to the instance
 * that last read them.
 */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    public void deleteFromRealm() {
        if (realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        // No write transaction is checked here, unlike Realm, which throws outside one.
        realm.store(getClass()).remove(this);
    }
}
