package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helper to collect device-specific info (memory, screen size, network stats).
 */
public abstract class DeviceUtils2 {
    /** Cached info that is merged into outgoing JSON payloads. */
    public static JSONObject cachedInfo = null;

    /** Field names used in the JSON payloads. */
    public static final String TOTAL_MEM_KEY = StringFog.decrypt("", "");
    public static final String AVAIL_MEM_KEY = StringFog.decrypt("", "");
    public static final String THRESHOLD_KEY = StringFog.decrypt("", "");
    public static final String LOW_MEMORY_KEY = StringFog.decrypt("", "");
    public static final String SCREEN_WIDTH_KEY = StringFog.decrypt("", "");
    public static final String SCREEN_HEIGHT_KEY = StringFog.decrypt("", "");
    public static final String RX_RATE_KEY = StringFog.decrypt("", "");
    public static final String RX_BYTES_KEY = StringFog.decrypt("", "");
    /** Further keys that are not used within this class. */
    public static final String KEY_25 = StringFog.decrypt("", "");
    public static final String KEY_24 = StringFog.decrypt("", "");
    public static final String KEY_23 = StringFog.decrypt("", "");
    public static final String KEY_22 = StringFog.decrypt("", "");
    public static final String KEY_21 = StringFog.decrypt("", "");
    public static final String KEY_20 = StringFog.decrypt("", "");
    public static final String KEY_19 = StringFog.decrypt("", "");
    public static final String KEY_18 = StringFog.decrypt("", "");
    public static final String KEY_17 = StringFog.decrypt("", "");
    public static final String KEY_16 = StringFog.decrypt("", "");
    public static final String KEY_15 = StringFog.decrypt("", "");
    public static final String KEY_14 = StringFog.decrypt("", "");
    public static final String KEY_13 = StringFog.decrypt("", "");
    public static final String KEY_12 = StringFog.decrypt("", "");
    public static final String KEY_11 = StringFog.decrypt("", "");
    public static final String KEY_10 = StringFog.decrypt("", "");

    /** Tag used for logging. */
    public static final String LOG_TAG = StringFog.decrypt("", "");
    /** Lazily created JSON holder for the screen size, see {@link #getOrCreateCachedInfo()}. */
    public static JSONObject cachedInfoInstance = null;

    /**
     * Merges a copy of the cached info into the provided {@code receivedJson}.
     */
    public static void mergeCachedInfo(JSONObject receivedJson) {
        JSONObject cachedInfoTmp;
        synchronized (DeviceUtils2.class) {
            cachedInfoTmp = cachedInfo;
        }
        JsonUtils2.merge(receivedJson, JsonUtils2.copy(cachedInfoTmp, false), false);
    }

    /**
     * Adds memory stats to the provided JSON object.
     *
     * @param context Android context (used to access ActivityManager)
     * @param json    target JSON object to populate
     */
    public static void addMemoryInfo(Context context, JSONObject json) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    StringFog.decrypt(
                            "",
                            ""));
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            final int mb = 1024 * 1024;
            json.put(AVAIL_MEM_KEY, (memoryInfo.availMem / mb));
            json.put(THRESHOLD_KEY, memoryInfo.threshold / mb);
            if (memoryInfo.lowMemory) {
                json.put(LOW_MEMORY_KEY, memoryInfo.lowMemory);
            }
            json.put(TOTAL_MEM_KEY, memoryInfo.totalMem / mb);
        } catch (Throwable e) {
            SdkLogger.logError2(LOG_TAG, StringFog.decrypt(
                    "",
                    "") + e.getLocalizedMessage());
        }
    }

    /**
     * Updates the cached screen size using the WindowManager metrics, falling back to the display metrics.
     */
    public synchronized static void updateScreenSize(Context context) {
        if (null == context) {
            return;
        }

        try {
            WindowManager manager = (WindowManager) context.getSystemService(
                    StringFog.decrypt(
                            "",
                            ""));
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Rect bounds = manager.getCurrentWindowMetrics().getBounds();
                        if (bounds != null) {
                            putScreenSize(bounds.height(), bounds.width());
                            return;
                        }
                    } catch (Throwable e) {
                        SdkLogger.logError(
                                LOG_TAG,
                                LOG_TAG,
                                StringFog.decrypt(
                                        "",
                                        ""),
                                e, null, false);
                    }
                }
            }

            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                if (displayMetrics != null) {
                    putScreenSize(displayMetrics.heightPixels, displayMetrics.widthPixels);
                }
            }
        } catch (Throwable e) {
            SdkLogger.logError(
                    LOG_TAG,
                    LOG_TAG,
                    StringFog.decrypt(
                            "",
                            ""),
                    e, null, false);
        }
    }

    /**
     * Convenience variant that uses the application context of an Activity.
     */
    synchronized public static void updateScreenSizeFromActivity(Activity activity) {
        if (null != activity) {
            updateScreenSize(activity.getApplicationContext());
        }
    }

    /**
     * Stores screen size in the cached info JSON.
     *
     * @param height screen height in pixels
     * @param width  screen width in pixels
     */
    public static void putScreenSize(int height, int width) {
        if (height > 0 && width > 0) {
            try {
                JSONObject obj = getOrCreateCachedInfo();
                obj.put(SCREEN_WIDTH_KEY, width);
                obj.put(SCREEN_HEIGHT_KEY, height);
            } catch (Throwable e) {
                SdkLogger.logError(
                        LOG_TAG,
                        LOG_TAG,
                        StringFog.decrypt(
                                "",
                                ""),
                        e, null, false);
            }
        }
    }

    /**
     * Ensures the lazily-created {@link #cachedInfoInstance} exists, with -1 as initial width and height.
     */
    public synchronized static JSONObject getOrCreateCachedInfo() {
        if (null == cachedInfoInstance) {
            cachedInfoInstance = new JSONObject();
            try {
                cachedInfoInstance.put(SCREEN_WIDTH_KEY, -1);
                cachedInfoInstance.put(SCREEN_HEIGHT_KEY, -1);
            } catch (JSONException ignored) {
                // no-op
            }
        }
        return cachedInfoInstance;
    }

    /**
     * Adds current RX traffic statistics (total bytes and an approximate rate) into {@code json}.
     */
    public static void addRxStats(JSONObject json) {
        try {
            long qrx = TrafficStats.getTotalRxBytes();
            long timeBefore = System.nanoTime();
            if (qrx != TrafficStats.UNSUPPORTED) {
                long rxBytes = TrafficStats.getTotalRxBytes();
                long timeCurrent = System.nanoTime();
                int rxRate = Math.round((1000000000.0f / Math.max(1L, timeCurrent - timeBefore)) * (rxBytes - qrx));
                json.put(RX_RATE_KEY, rxRate);
                json.put(RX_BYTES_KEY, rxBytes);
            }
        } catch (Throwable t) {
            SdkLogger.logError(
                    LOG_TAG,
                    LOG_TAG,
                    StringFog.decrypt(
                            "",
                            ""),
                    t, null, false);
        }
    }
}
