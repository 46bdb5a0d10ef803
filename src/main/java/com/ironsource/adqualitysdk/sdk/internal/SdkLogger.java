package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.StringFog;

public abstract class SdkLogger {

    static {
        StringFog.decrypt("", "");
    }

    public static void logError(String tag, String msg, boolean forcePrint) {
        logError(tag, tag, msg, null, null, forcePrint);
    }

    public static void logInfo(String tag, String staticTag, String msg, boolean forcePrint) {
        if (isLoggingEnabled()) {
            formatMessage(tag);
            return;
        }
        if (forcePrint && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.INFO)) {
            formatMessage(staticTag);
        }
    }

    public static void logError(String tag, String staticTag, String msg, Throwable error, ErrorReport report, boolean forcePrint) {
        if (isLoggingEnabled()) {
            formatMessage(tag);
            if (report != null) {
                report.toString();
            }
        } else if (forcePrint && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.ERROR)) {
            formatMessage(staticTag);
            if (report != null) {
                report.toString();
            }
        }
    }

    public static void logDebug(String tag, String msg, String text, Object value, boolean forcePrint) {
        if (value != null) {
            value.toString();
        }
        if (isLoggingEnabled()) {
            formatMessage(tag);
        } else if (forcePrint && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.DEBUG)) {
            formatMessage(msg);
        }
    }

    public static String formatMessage(String message) {
        return ErrorMessageFormatter.format("C8kQDgtq9y4h3l8hPFT3PS7SCxliJQ==\n", "Qrt/YFgFglw=\n", new StringBuilder(), message);
    }

    public static boolean isLoggingEnabled() {
        LoggerSettings settings = LoggerSettings.getInstance();
        synchronized (settings) {
            return settings.loggingEnabled;
        }
    }

    public static void enabled(String tag, String staticTag, String msg, boolean forcePrint) {
        if (isLoggingEnabled()) {
            formatMessage(tag);
        } else if (forcePrint && getLogLevel().shouldPrintLog(ISAdQualityLogLevel.VERBOSE)) {
            formatMessage(staticTag);
        }
    }

    public static ISAdQualityLogLevel getLogLevel() {
        LoggerSettings settings = LoggerSettings.getInstance();
        synchronized (settings) {
            return settings.logLevel;
        }
    }

    public static void logDebug(String tag, String staticTag) {
        logDebug(tag, tag, staticTag, null, true);
    }

    public static void logError(String tag, String staticTag) {
        logError(tag, tag, staticTag, null, null, true);
    }

    public static void logDebugWebEvent(String tag, String staticMsg) {
        logDebug(tag, tag, staticMsg, null, false);
    }

    public static void logErrorWebEvent(String tag, String staticMsg) {
        logError(tag, tag, staticMsg, null, null, false);
    }
}
