/*
 * Stand-in for Realm's RealmResults: the objects a query found, taken when it ran and bound to its instance.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    @SuppressWarnings("unchecked")
    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        // Copied once, so unlike Realm's live results, this list ignores later changes to the
        // store.
        this.objects = new ArrayList<>((List<E>) realm.store(clazz));
        for (E object : objects) {
            object.realm = realm;
        }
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

    // Ascending by the field's value
    RealmResults<E> sort(String fieldName) {
        final Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
        field.setAccessible(true);
        Collections.sort(objects, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                try {
                    return ((Comparable<Object>) field.get(a)).compareTo(field.get(b));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return this;
    }

    /**
     * Unlike Realm, no write transaction is required here.
     */
    public boolean deleteAllFromRealm() {
        realm.store(clazz).removeAll(objects);
        boolean deleted = !objects.isEmpty();
        objects.clear();
        return deleted;
    }
}
