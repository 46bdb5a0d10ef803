package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class ErrorReporter2 {
    public static WeakReference taskRegistryRef;

    public static void reportWithOptions(String logTag, String partnerTag, Throwable throwable, boolean isInfo, boolean addToList, boolean isSmall) {
        try {
            if (isInfo) {
                SdkLogger.logInfo(logTag, partnerTag, isSmall);
                if (throwable != null) {
                    SdkLogger.logError(logTag, logTag, StringFog.decrypt("", ""), throwable, null, isSmall);
                }
            } else {
                SdkLogger.logError(logTag, logTag, partnerTag, throwable, null, isSmall);
            }
            reportDetailed(logTag, partnerTag, StringFog.decrypt("", "") + logTag, throwable, null, null, false, addToList, isSmall);
        } catch (Throwable ignored) {}
    }

    public static void report(String logTag, String partnerTag, Throwable throwable, boolean isInfo) {
        try {
            reportWithOptions(logTag, partnerTag, throwable, isInfo, false, false);
        } catch (Throwable ignored) {}
    }

    public static void reportDetailed(String logTag, String partnerTag, String sdkLogTag2, Throwable throwable, ErrorReport errorReport, JSONObject configData, boolean dontSend, boolean addToList, boolean isSmall) {
        try {
            String sdkLogTag;
            if (dontSend) {
                sdkLogTag = sdkLogTag2 + StringFog.decrypt("", "") + logTag;
                SdkLogger.logError(logTag, logTag, partnerTag + StringFog.decrypt("", "") + sdkLogTag + StringFog.decrypt("", ""), throwable, errorReport, isSmall);
            } else {
                sdkLogTag = sdkLogTag2;
            }
            Dispatcher dispatcher = (Dispatcher) taskRegistryRef.get();
            if (dispatcher != null) {
                dispatcher.record(logTag, partnerTag, sdkLogTag, errorReport != null ? errorReport.toString() : throwable instanceof ErrorReport ? throwable.toString() : Log.getStackTraceString(throwable),configData, addToList);
            }
        } catch (Throwable ignored) {}
    }

    public static void reportMessage(String logTag, String partnerTag, String sdkLogTag, String descriptor) {
        try {
            if (!TextUtils.isEmpty(sdkLogTag)) {
                String sdkLogTag2 = sdkLogTag + StringFog.decrypt("", "") + logTag;
                SdkLogger.logInfo(logTag, StringFog.decrypt("", "") + sdkLogTag2 + StringFog.decrypt("", ""), false);
                SdkLogger.logInfo(logTag, partnerTag + (descriptor != null ? "\n" + descriptor : ""), false);
                Dispatcher dispatcher = (Dispatcher) taskRegistryRef.get();
                if (dispatcher != null) {
                    dispatcher.record(logTag, partnerTag, sdkLogTag2, descriptor,null, false);
                }
            }
        } catch (Throwable ignored) {}
    }
}
