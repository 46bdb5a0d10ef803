/*
 * Holds one process-wide Android context, set through setContext and read by any caller of
 * getContext on the shared instance.
 */
package com.iab.omid.library.mmadbridge.internal;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Helper class holding application context
 */
public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    public static ContextHolder instance = new ContextHolder();

    public Context appContext;

    private ContextHolder() {}

    public static ContextHolder getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // The application context is stored instead of the given one, so a passed activity is not
        // kept alive; passing null clears the value.
        appContext = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return appContext;
    }
}
