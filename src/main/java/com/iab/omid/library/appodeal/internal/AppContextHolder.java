/*
 * Holds one process-wide Context that other code reads through the shared instance.
 */
package com.iab.omid.library.appodeal.internal;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {

    @SuppressLint("StaticFieldLeak")
    public static AppContextHolder instance = new AppContextHolder();
    public Context context;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, not the one passed in; passing null clears the stored value.
     */
    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }
}
