/*
 * a() first runs TimeoutRunnable inline to drop an expired id. It then reuses the stored id or
 * creates a new UUID, writes it together with an expiry of the current time plus LIFETIME_MS, and
 * returns a completed task holding the id with scope 1. getInstance keeps one lazily created
 * instance, and getStore and expire give static access to the preferences and to removing both
 * keys.
 */
package appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.util.h_2;

import java.util.UUID;

/**
 * App set id kept by the app itself when the service can't give one: a random id in the app's
 * preferences, scope 1 (app). Each use moves its expiry on; an id left unused past its expiry is
 * dropped (TimeoutRunnable) and a new one made.
 */
final class LocalAppSetClient implements L1.b_2 {
    private static final String ID_KEY = "app_set_id";
    private static final String EXPIRY_KEY = "app_set_id_expiry";
    /**
     * 390 days is 390 × 86,400,000 = 33,696,000,000 ms, which is more than an int holds, so the
     * 390L literal keeps the sum in long.
     */
    static final long LIFETIME_MS = 390L * 24 * 60 * 60 * 1000;
    private static LocalAppSetClient instance;

    private final SharedPreferences store;

    private LocalAppSetClient(Context context) {
        store = context.getSharedPreferences("appset", Context.MODE_PRIVATE);
    }

    static synchronized LocalAppSetClient getInstance(Context context) {
        // Holds the application context when there is one, so the singleton doesn't keep the
        // passed context alive; otherwise it falls back to the given context.
        if (instance == null) instance = new LocalAppSetClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    static SharedPreferences getStore(LocalAppSetClient client) {
        return client.store;
    }

    static void expire(SharedPreferences store) {
        // commit() writes synchronously, so both keys are gone when this returns.
        store.edit().remove(ID_KEY).remove(EXPIRY_KEY).commit();
    }

    long getExpiryTime() {
        // Returns -1 when no expiry has been stored.
        return store.getLong(EXPIRY_KEY, -1);
    }

    @Override
    public synchronized k2.l_2 a() {
        // run() is called directly, so the expiry check finishes on this thread before the id is
        // read.
        new TimeoutRunnable(this, null).run();
        String id = store.getString(ID_KEY, null);
        if (id == null) id = UUID.randomUUID().toString();
        // Every call pushes the expiry forward, so only an id left unused for the full lifetime
        // expires.
        store.edit().putString(ID_KEY, id).putLong(EXPIRY_KEY, h_2.d().a() + LIFETIME_MS).commit();
        return k2.o_2.forResult(new L1.c_2(id, 1));
    }
}
