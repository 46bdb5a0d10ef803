/*
 * Holds one static application context for the library, taken from whatever context the caller
 * passes.
 */
package com.iab.omid.library.unity3d.internal;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {
    @SuppressLint({"StaticFieldLeak"})
    public static AppContextHolder instance = new AppContextHolder();
    public Context appContext;

    public static AppContextHolder getInstance() {
        return instance;
    }

    private AppContextHolder() {
    }

    public void setContext(Context context) {
        // The application context is stored rather than the passed context, so an activity is not
        // held. Null clears the stored value.
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return this.appContext;
    }
}
