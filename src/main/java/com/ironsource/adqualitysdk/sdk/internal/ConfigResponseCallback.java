package com.ironsource.adqualitysdk.sdk.internal;

import static com.ironsource.adqualitysdk.sdk.StringFog.decrypt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigResponseCallback implements ResponseCallback {
    public final ConfigManager settings;
    public final Context context;
    public final AdOptions retryPolicy;

    public ConfigResponseCallback(ConfigManager settings, Context context, AdOptions retryPolicy) {
        this.settings = settings;
        this.context = context;
        this.retryPolicy = retryPolicy;
    }

    public final void scheduleRetry(int delay) {
        synchronized (settings) {
            if (settings.mainHandler != null) {
                TaskRunner.schedule(new RetryTask(this), delay);
            }
        }
    }

    @Override
    public final void onResponse(TimedPlacementKey response) {
        try {
            int statusCode = response.placement.type;
            String body = response.placement.name;
            if (statusCode < 200 || statusCode > 299) {
                onFailure(response, body);
                return;
            } else {
                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(response.key)) {
                    jsonObject = new JSONObject(response.key);
                } else {
                    jsonObject = new JSONObject();
                }

                boolean debug = jsonObject.optBoolean(decrypt("", ""));
                if (debug) {
                    LoggerSettings.getInstance().enableDebug();
                }

                String tag = decrypt("", "");
                SdkLogger.logDebug(
                        tag,
                        tag,
                        decrypt("", ""),
                        jsonObject,
                        true
                );
                JSONObject json = JsonUtils2.normalize(jsonObject, false);

                // Stored only the first time a response is handled
                long time = json.optLong(decrypt("", ""), 0L);
                if (!settings.timeStored) {
                    PersistentStore.getHandler().post(
                            new StoreValueTask(settings.storage, ConfigManager.TIME_KEY, "" + time));
                    settings.timeStored = true;
                }
                json.remove(decrypt("", ""));
                PersistentStore.getHandler().post(new StoreEntryTask(settings.storage,
                        decrypt("", ""), json.toString()));

                jsonObject.put(decrypt("", ""), Calendar.getInstance().getTimeInMillis());
                jsonObject.put(decrypt("", ""), SystemClock.elapsedRealtime());
                long elapsed = response.elapsed;
                if (jsonObject.has(decrypt("", ""))) {
                    try {
                        // Shifted by half of the elapsed time
                        jsonObject.put(decrypt("", ""),
                                jsonObject.optLong(decrypt("", "")) + elapsed / 2L);
                    } catch (JSONException e) {
                    }
                }
                settings.updateConfig(jsonObject);
                settings.applyConfig();
            }
        } catch (Exception e) {
            try {
                ErrorReporter2.report(
                        decrypt("", ""),
                        decrypt("", ""),
                        e,
                        false,
                        true,
                        false
                );
            } catch (Throwable ignored) {
            }
        }

        settings.postUpdate();
        JSONObject jsonConfig = null;
        synchronized (settings) {
            jsonConfig = settings.jsonConfig;
        }

        // Refresh config on an interval
        int delay = jsonConfig.optInt(decrypt("", ""), settings.defaultDelay);
        scheduleRetry(delay);

        if (settings.isAutoLoad()) {
            if (settings.retryCount == settings.getMaxRetries()) {
                // All retries have been used up
                ErrorReporter2.reportMessage(
                        decrypt("", ""),
                        decrypt(
                                "",
                                ""
                        ),
                        null,
                        true
                );
            }
        }
    }

    @Override
    public final void onFailure(TimedPlacementKey response, String error) {
        int statusCode = -1;
        if (response != null) {
            statusCode = response.placement.type;
        }
        String message =
                decrypt(
                        "",
                        ""
                ) + statusCode;
        SdkLogger.log(
                decrypt("", ""),
                message
        );
        // A 403 response is not retried
        if (statusCode != 403 && settings.retryCount++ < settings.getMaxRetries()) {
            JSONObject jsonConfig = null;
            synchronized (settings) {
                jsonConfig = settings.jsonConfig;
            }

            // Refresh config on a shortened interval
            final int delay = jsonConfig.optInt(
                    decrypt("", ""), settings.fallbackDelay);
            scheduleRetry(delay);
        }
    }
}
