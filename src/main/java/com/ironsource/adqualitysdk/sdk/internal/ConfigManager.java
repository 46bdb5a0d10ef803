package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager extends BaseConfigManager {
    public static final String TAG = StringFog.decrypt("", "");
    public static final String CACHE_KEY = StringFog.decrypt("", "");
    public final String tag = StringFog.decrypt("", "");
    
    public static final String STORAGE_NAME = StringFog.decrypt("", "");
    
    public static final String STORAGE_KEY = StringFog.decrypt("", "");

    static {
        StringFog.decrypt("", "");
    }
    
    public static final String LAST_UPDATE_KEY = StringFog.decrypt("", "");

    
    public final String retryDelayKey = StringFog.decrypt("", "");
    public final String key2 = StringFog.decrypt("", "");
    public final String key3 = StringFog.decrypt("", "");
    public final String key4 = StringFog.decrypt("", "");
    public final String key5 = StringFog.decrypt("", "");
    public final String key6 = StringFog.decrypt("", "");
    public final String key7 = StringFog.decrypt("", "");
    public final String key8 = StringFog.decrypt("", "");
    public final String key9 = StringFog.decrypt("", "");
    public final String key10 = StringFog.decrypt("", "");
    public final String key11 = StringFog.decrypt("", "");
    public final String key12 = StringFog.decrypt("", "");
    public final int shortTimeout = (int) TimeUnit.SECONDS.toMillis(5);
    public final int cacheExpiry = (int) TimeUnit.HOURS.toMillis(12);
    public final int retryDelayDefault = (int) TimeUnit.SECONDS.toMillis(3);
    public final int maxRetriesDefault = (int) TimeUnit.SECONDS.toMillis(10);
    public final String autoLoadKey = StringFog.decrypt("", "");
    public final String fallbackString = StringFog.decrypt("", "");

    public ConfigHelper helper;
    public PersistentStorage storage;
    public SdkSettings settings;
    public ConfigHolder configHolder;
    public JsonCache jsonCache;
    public SessionHolder sessionHolder;
    public ConfigParser parser;
    public LoadListener adUnit;
    public ReleaseInfoBuilder callback;
    public LoadErrorListener loadErrorListener;
    public Handler mainHandler;

    public int retryCount;

    public boolean isRequesting;
    public boolean testMode;

    public ArrayList waitingList;
    public ArrayList failedList;
    public ArrayList pendingCallbacks;

    public boolean initialized;
    public volatile long startTime;

    public ConfigManager() {
        StringFog.decrypt("", "");
        TimeUnit.HOURS.toMillis(24L);
        retryCount = 0;
        pendingCallbacks = null;
        initialized = false;
        startTime = 0;
    }

    public final void loadCachedConfig() {
        if (isTestMode()) {
            ProviderHolder holder = ProviderHolder.instance;
            try {
                // Resolve the provider only once, checked again under the holder's lock
                if (holder.provider == null) {
                    synchronized (holder) {
                        if (holder.provider == null) {
                            ProviderFactory factory = SdkCore.instance.providerFactory;
                            DataProvider provider;
                            if (factory == null) {
                                provider = null;
                            } else {
                                provider = factory.createProvider();
                            }
                            if (provider != null) {
                                holder.provider = provider;
                            }
                            return;
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                String holderTag = ProviderHolder.TAG;
                SdkLogger.logError(holderTag, holderTag, StringFog.decrypt("", ""), e, null, false);
            }
        }
    }

    public final int getMaxRetries() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optInt(StringFog.decrypt("", ""), 3);
    }

    public final synchronized SdkSettings getSettings() {
        return this.settings;
    }

    public final boolean isAutoLoad() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(this.autoLoadKey, false);
    }

    public final synchronized void postUpdate() {
        if (mainHandler != null) {
            mainHandler.post(new UpdateRunnable(this));
        }
    }

    public final synchronized void resetRequesting() {
        isRequesting = false;
    }

    @Override
    public final void loadAd(Context context, SdkSettings settings, LoadListener adUnitInfo, LoadErrorListener callback, boolean testMode) {
        storage = new PersistentStorage(context, STORAGE_NAME, STORAGE_KEY);
        this.settings = settings;
        this.isRequesting = false;
        this.testMode = testMode;
        this.adUnit = adUnitInfo;
        this.mainHandler = new Handler(Looper.getMainLooper());
        ConfigData data = new ConfigData();
        sessionHolder = new SessionHolder(data);
        configHolder = new ConfigHolder(data);
        jsonCache = new JsonCache(data);
        parser = new ConfigParser();
        String storedConfig = storage.getString(CACHE_KEY);
        JSONObject jsonConfig = null;
        try {
            if (storedConfig != null) {
                jsonConfig = new JSONObject(storedConfig);
            }
        } catch (JSONException ignored) {
        }
        if (jsonConfig == null) {
            jsonConfig = new JSONObject();
        }
        parseConfig(jsonConfig);
        configData = data;
        loadErrorListener = callback;
        waitingList = new ArrayList();
        failedList = new ArrayList();
    }

    @Override
    public final void showAd(Context context, ReleaseInfoBuilder callback, boolean checkFlag) {
        String configTag = ConfigConstants.TAG;
        this.startTime = SystemClock.elapsedRealtime();
        this.callback = callback;
        if (checkFlag) {
            DelayedConfigTask delayedTask = new DelayedConfigTask(this);
            ConfigManager manager = (ConfigManager) BaseConfigManager.getInstance();
            JSONObject managerConfig;
            synchronized (manager) {
                managerConfig = manager.jsonConfig;
            }
            TaskRunner.postDelayed(delayedTask, managerConfig.optInt(manager.retryDelayKey, manager.retryDelayDefault));
        }
        resetRequesting();
        JSONObject adRequestInfo = new JSONObject();
        try {
            String lastUpdate;
            RequestBodyBuilder infoBuilder = new RequestBodyBuilder(context, callback,
                    !TextUtils.isEmpty(lastUpdate = storage.getString(LAST_UPDATE_KEY)) ? Long.parseLong(lastUpdate) : 0L);
            adRequestInfo = infoBuilder.buildDeviceInfo(getSettings().deviceInfo.collect());
        } catch (JSONException e) {
            SdkLogger.logError(TAG, TAG, StringFog.decrypt("", ""), e, null, false);
        }
        SdkSettings settings = getSettings();
        LoadListener loadListener = this.adUnit;
        String callbackUrl = StringFog.decrypt("", "");
        String endpoint = loadListener.endpoint;
        StringBuilder sb = new StringBuilder();
        sb.append(endpoint == null ? "" : endpoint);
        sb.append(StringFog.decrypt("", ""));
        sb.append(callbackUrl == null ? "" : callbackUrl);
        String callback2 = sb.toString();
        boolean autoRetry = isAutoLoad() && retryCount != getMaxRetries();
        ConfigResponseCallback responseCallback = new ConfigResponseCallback(this, context, callback);
        if (!TextUtils.isEmpty(callback2)) {
            AdRequest2 adRequestInfo2 = new AdRequest2(adRequestInfo, callback2, callback, context, autoRetry);
            if (settings.disabled) {
                SdkLogger.logInfo(SdkSettings.TAG, StringFog.decrypt("", ""));
            } else {
                RequestTask requestTask = new RequestTask(settings, responseCallback, adRequestInfo2);
                String executorTag = ConfigConstants.TAG;
                try {
                    Executors.newSingleThreadExecutor().execute(requestTask);
                } catch (Throwable e) {
                    ErrorReporter2.report(ConfigConstants.TAG, StringFog.decrypt("", ""), e, false);
                }
            }
        } else {
            String settingsTag = SdkSettings.TAG;
            SdkLogger.logWarning(settingsTag, settingsTag, StringFog.decrypt("", ""), true);
        }
    }

    @Override
    public final String getAdapterName() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optString(StringFog.decrypt("", ""), fallbackString);
    }

    @Override
    public final int getAdapterVersion() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optInt(key2, maxRetriesDefault);
    }

    @Override
    public final int getSdkVersion() {
        synchronized (this) {
            return jsonConfig().optInt(key6, 100);
        }
    }

    @Override
    public final HashMap getExtras() {
        HashMap extras = new HashMap();
        try {
            JSONObject config;
            synchronized (this) {
                config = jsonConfig;
            }
            String adunitConfig = config.optString(StringFog.decrypt("", ""));
            if (!TextUtils.isEmpty(adunitConfig)) {
                JSONObject adunits = new JSONObject(adunitConfig);
                LinkedHashMap map = new LinkedHashMap();
                Iterator<String> keys = adunits.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, new ExtraSettings(adunits.optJSONObject(key)));
                }
                return map;
            }
        } catch (JSONException e) {
            ErrorReporter2.report(TAG, StringFog.decrypt("", ""), e, false);
        }
        return extras;
    }

    @Override
    public final String getNetworkName() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        if (config != null) {
            String networkName = jsonConfig().optString(StringFog.decrypt("", ""));
            return TextUtils.isEmpty(networkName) ? configData.json.optString(ConfigData.NETWORK_NAME_KEY, ConfigData.DEFAULT_NETWORK_NAME) : networkName;
        }
        return null;
    }

    @Override
    public final synchronized boolean isEnabled() {
        return isRequesting;
    }

    @Override
    public final boolean isReady() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(StringFog.decrypt("", ""), false);
    }

    @Override
    public final boolean isTestMode() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(key11, false);
    }

    @Override
    public final boolean isInitialized() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(StringFog.decrypt("", ""), true);
    }

    @Override
    public final boolean isSupported() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(StringFog.decrypt("", ""), true);
    }

    @Override
    public final boolean isLoaded() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(key7);
    }

    @Override
    public final synchronized void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        TaskRunner.execute(new ReleaseTask(this));
    }

    @Override
    public final boolean isDebugEnabled() {
        JSONObject config;
        synchronized (this) {
            config = jsonConfig;
        }
        return config.optBoolean(key5);
    }

    @Override
    public final synchronized void parseConfig(JSONObject response) {
        if (response.has(StringFog.decrypt("", ""))) {
            JsonUtils2.merge(response, response.optJSONObject(StringFog.decrypt("", "")), false);
        }
        super.parseConfig(response);
        sessionHolder.parseConfig(response);
        configHolder.parseConfig(response);
        jsonCache.parseConfig(response);
        parser.parseConfig(response);
    }
}
