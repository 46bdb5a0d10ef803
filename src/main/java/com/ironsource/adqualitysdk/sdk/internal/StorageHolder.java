package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class StorageHolder {

    public final AdStorage storage;
    public static final String CONSTANT_VALUE = StringFog.decrypt("", "");
    public boolean initialized = false;

    public StorageHolder(final Context appContext) {
        storage = new AdStorage(appContext.getApplicationContext());
    }
}
