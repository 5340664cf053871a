/*
 * Stand-in for Realm's RealmResults: the objects a query found, taken when it ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    @SuppressWarnings("unchecked")
    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = new ArrayList<>((List<E>) realm.store(clazz));
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E last() {
        if (objects.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return objects.get(objects.size() - 1);
    }

    public boolean deleteAllFromRealm() {
        realm.store(clazz).removeAll(objects);
        boolean deleted = !objects.isEmpty();
        objects.clear();
        return deleted;
    }
}
