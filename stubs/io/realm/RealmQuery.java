/*
 * Stand-in for Realm's RealmQuery: all objects of one class, in insertion order or sorted by a field.
 */
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAll().sort(fieldName);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
