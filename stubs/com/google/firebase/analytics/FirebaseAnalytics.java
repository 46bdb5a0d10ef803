// Stand-in for Firebase Analytics' FirebaseAnalytics (firebase-analytics is served only as an empty AAR whose
// classes come with the Play measurement libraries): one logger per process that keeps, in order, the events it
// is given with their parameters, as the SDK queues them on the device; with no network here they stay.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> names = new ArrayList<>();
    private final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle bundle) {
        names.add(name);
        params.add(bundle == null ? new Bundle() : new Bundle(bundle));
    }

    /** The events logged so far, oldest first. */
    public synchronized List<String> loggedEventNames() {
        return new ArrayList<>(names);
    }

    public synchronized Bundle loggedParams(int index) {
        return params.get(index);
    }

    public static final class Event {
        public static final String PURCHASE = "purchase";

        private Event() {
        }
    }

    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String ITEM_ID = "item_id";

        private Param() {
        }
    }
}
