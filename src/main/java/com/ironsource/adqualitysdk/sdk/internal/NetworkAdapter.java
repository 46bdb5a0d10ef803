package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

import java.util.HashMap;

public abstract class NetworkAdapter extends AdapterBase {
    public static ConfigManager instance;

    public static synchronized NetworkAdapter getInstance() {
        if (instance == null)
            instance = new ConfigManager();

        return instance;
    }

    public abstract void loadAd(Context context, StorageHolder storageHolder, LoadListener loadListener, LoadErrorListener loadErrorListener, boolean flag);

    public abstract void showAd(Context context, ReleaseInfoBuilder releaseInfoBuilder, boolean flag);

    public abstract String getAdapterName();

    public abstract int getAdapterVersion();

    public abstract HashMap getExtras();

    public abstract String getNetworkName();

    public abstract int getSdkVersion();

    public abstract boolean isDebugEnabled();

    public abstract boolean isEnabled();

    public abstract boolean isInitialized();

    public abstract boolean isLoaded();

    public abstract boolean isReady();

    public abstract boolean isSupported();

    public abstract boolean isTestMode();

    public abstract void reset();
}
