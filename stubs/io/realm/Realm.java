/*
 * Stand-in for Realm (its native Android store is not served here): an in-memory object store with the
 * members the app calls. One default instance, counted open and closed as Realm counts a thread's instance;
 * once closed it stays closed, the next getDefaultInstance opens a new one on the same store, and objects
 * last read through the closed one are no longer valid. Realm.init with another application starts a new,
 * empty store, as a fresh install would.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Context application;
    private static Realm defaultInstance;
    private static final RealmConfiguration DEFAULT_CONFIGURATION = new RealmConfiguration("default.realm");

    private final Map<Class<?>, List<RealmObject>> objects;
    private int openCount;

    private Realm(Map<Class<?>, List<RealmObject>> objects) {
        this.objects = objects;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            defaultInstance = new Realm(new HashMap<Class<?>, List<RealmObject>>());
        }
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return DEFAULT_CONFIGURATION;
    }

    /**
     * One shared instance for every thread, unlike Realm, which gives each thread its own.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        defaultInstance.openCount++;
        return defaultInstance;
    }

    /** Compacting only happens when no instance is open; the in-memory store has nothing more to do. */
    public static synchronized boolean compactRealm(RealmConfiguration configuration) {
        return defaultInstance == null || defaultInstance.openCount == 0;
    }

    public String getPath() {
        return DEFAULT_CONFIGURATION.path;
    }

    public synchronized void close() {
        if (openCount > 0 && --openCount == 0 && defaultInstance == this) {
            defaultInstance = new Realm(objects);
        }
    }

    public synchronized boolean isClosed() {
        return openCount == 0;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        // No rollback here. Realm cancels a transaction that throws, but this keeps its earlier
        // changes.
        transaction.execute(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Allowed outside a transaction here. Realm throws IllegalStateException.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            object.realm = this;
            store(clazz).add(object);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    synchronized List<RealmObject> store(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        return list;
    }
}
