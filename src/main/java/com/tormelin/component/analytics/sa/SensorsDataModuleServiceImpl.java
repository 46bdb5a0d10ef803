/*
 * Implements the analytics module service on top of the SensorsDataAPI SDK and is registered for
 * lookup as ISensorsDataModuleService through the @Service annotation. Callers set serverUrl,
 * logEnabled, autoTrackEventType and the ignored fragments before initSensorsData, which starts
 * the SDK with them and registers super properties built from CDComponent. Most report methods
 * funnel into one of the two reportEvent overloads, which bind the shared SDK handle through
 * ensureSdk and call track. Exceptions are mostly caught and printed rather than rethrown, and
 * ensureProperties and reportInstallation each start a new background thread.
 */
package com.tormelin.component.analytics.sa;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tormelin.component.core.CDComponent;
import com.tormelin.component.router.biz.ISensorsDataModuleService;
import com.didi.drouter.annotation.Service;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Service(cache = 2, function = ISensorsDataModuleService.class)
public class SensorsDataModuleServiceImpl implements ISensorsDataModuleService {
    /**
     * Shared SDK handle, null until initSensorsData or ensureSdk fills it. Call sites either run
     * ensureSdk first or null-check it. It is public so InstallationReporter can call
     * trackAppInstall on it.
     */
    public SensorsDataAPI sensorsDataApi;
    /**
     * Read only in initSensorsData, where it chooses the remark suffix and the SDK log switch, so
     * a change after init has no effect.
     */
    public boolean logEnabled = false;
    /**
     * Base endpoint. initSensorsData restores this default when the field is empty and then stores
     * the URL with a remark parameter appended back into this field.
     */
    public String serverUrl = "https://log.analytics.example/api/projectevent?project=production";
    /**
     * Passed unchanged to SAConfigOptions.setAutoTrackEventType during initSensorsData. Its setter
     * only updates this field.
     */
    public int autoTrackEventType = 11;
    /**
     * Fragment classes excluded from automatic page-view tracking. They are applied at init when
     * the list is non-empty.
     */
    public List<Class<?>> ignoredFragments;

    /**
     * Binds sensorsDataApi to the SDK singleton only while it is null. If sharedInstance throws,
     * the exception is printed and the field stays null. Later calls on the handle then throw
     * NullPointerException, which the callers' own catch blocks absorb.
     */
    public final void ensureSdk() {
        try {
            if (sensorsDataApi == null) {
                sensorsDataApi = SensorsDataAPI.sharedInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new JSONObject of app and device attributes read from CDComponent. It is static so
     * InstallationReporter can reuse it for the install payload. If a getter throws, the keys
     * added so far are kept and the partial object is returned, so the result is never null.
     */
    public static JSONObject buildSuperProperties() {
        JSONObject properties = new JSONObject();
        try {
            CDComponent component = CDComponent.getInstance();

            // The core version is stored under both a camelCase key and a snake_case key.
            properties.put("appCoreVer", component.getCoreVersion());
            properties.put("app_core_ver", component.getCoreVersion());
            properties.put("appId", component.getAppId());
            // When the product id is null the key is omitted; otherwise its toString form is
            // stored.
            if (component.getProductId() != null) {
                properties.put("app_product_id", component.getProductId().toString());
            }
            properties.put("appLangId", component.getLangId());
            properties.put("appProductX", component.getProductX());
            properties.put("appChannel", component.getChannel());
            properties.put("appVersionCode", component.getAppVersionCode());
            properties.put("androidId", component.getAndroidId());
            // Reads the id as currently held without requesting it. That is why the background
            // tasks request the id first and then rebuild these properties. org.json removes a key
            // whose value is null, so a missing id leaves no gaid entry.
            properties.put("gaid", component.getGoogleAdId());


            Locale locale;
            // Prefers the first locale of the system configuration. If that lookup throws an
            // Exception, the JVM default locale is used.
            try {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } catch (Exception e) {
                locale = Locale.getDefault();
            }

            // Locale.toString joins language and country with an underscore, for example en_US.
            properties.put("deviceLang", locale.toString()); //设备系统语言
            properties.put("sendId", component.getSendId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Rebuilds the properties on every call, so each registration sends the values CDComponent
     * holds at that moment.
     */
    public final void registerSuperProperties() {
        ensureSdk();
        try {
            JSONObject superProperties = buildSuperProperties();
            sensorsDataApi.registerSuperProperties(superProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, because the id request and the registration run on a new thread. Each call
     * starts its own thread.
     */
    @Override
    public void ensureProperties() {
        // 在后台线程获取 Google AD ID 并注册公共属性
        new Thread(new EnsurePropertiesTask(this), "CDComponent-AnalyticsSA-ensureProperties").start();
    }

    /**
     * Starts the SDK from the configured fields, so the setters must run before this method.
     * Example: with logEnabled false and the default URL, the final URL ends in "&remark=online".
     * Because the suffix begins with "&", a custom URL is expected to already contain a query
     * string.
     */
    @Override
    public void initSensorsData(Context context) {
        try {
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = "https://log.analytics.example/api/projectevent?project=production";
            }

            // The suffixed URL is written back into serverUrl, so each call appends one more
            // remark parameter to the stored value.
            serverUrl = serverUrl + (logEnabled ? "&remark=beta" : "&remark=online");

            SAConfigOptions configOptions = new SAConfigOptions(serverUrl);
            configOptions.setAutoTrackEventType(autoTrackEventType)
                    .enableJavaScriptBridge(true)
                    .enableLog(logEnabled);

            SensorsDataAPI.startWithConfigOptions(context, configOptions);
            sensorsDataApi = SensorsDataAPI.sharedInstance();

            sensorsDataApi.trackFragmentAppViewScreen();

            // A null or empty list is skipped.
            if (ignoredFragments != null && ignoredFragments.size() > 0) {
                sensorsDataApi.ignoreAutoTrackFragments(ignoredFragments);
            }

            // Registered last, once the handle is set. The advertising id may still be missing
            // here, and ensureProperties fills it in later.
            registerSuperProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a CdAppClientBiz event. Null text fields become empty strings, so every event carries
     * all five base keys. Extra keys get a "biz" prefix unless they already have one: "page"
     * becomes "bizpage" while "bizId" stays as it is. Extras are put after the base keys, so "Msg"
     * becomes "bizMsg" and overwrites the message.
     */
    @Override
    public void reportAppClientBiz(String bizType,
                                   String bizMsg,
                                   String bizContent,
                                   String bizReferer,
                                   String bizInPageOperation,
                                   HashMap<String, Object> bizProperties) {
        // An empty or null type drops the event entirely.
        if (TextUtils.isEmpty(bizType)) {
            return;
        }

        ensureSdk();

        if (bizMsg == null) bizMsg = "";
        if (bizContent == null) bizContent = "";
        if (bizReferer == null) bizReferer = "";
        if (bizInPageOperation == null) bizInPageOperation = "";

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("bizType", bizType);
        properties.put("bizMsg", bizMsg);
        properties.put("bizContent", bizContent);
        properties.put("bizReferer", bizReferer);
        properties.put("bizInPageOperation", bizInPageOperation);

        if (bizProperties != null && bizProperties.size() > 0) {
            for (HashMap.Entry<String, Object> entry : bizProperties.entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith("biz"))
                    key = "biz" + key;
                properties.put(key, entry.getValue());
            }
        }

        reportEvent("CdAppClientBiz", properties);
    }

    /**
     * Sends a CDClick event whose only property, CDClickPath, is the given string. An empty or
     * null path is ignored.
     */
    @Override
    public void reportCDClick(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        ensureSdk();

        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("CDClickPath", path);

            reportEvent("CDClick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the position in JSON and reports it as the click path. For example, 42 becomes
     * {"position":42}, so the path is never empty.
     */
    @Override
    public void reportCDClickPosition(long position) {
        try {
            JSONObject path = new JSONObject();
            path.put("position", position);
            reportCDClick(path.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends CDExposure with the main path and, when the list is non-empty, a CDExposureValueList
     * array in list order. An empty path drops the event even if the list has entries.
     */
    @Override
    public void reportCDExposure(String path, ArrayList<String> pathList) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        ensureSdk();

        try {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("CDExposureValue", path);
            if (pathList != null && pathList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String value : pathList) {
                    jsonArray.put(value);
                }
                properties.put("CDExposureValueList", jsonArray);
            }

            reportEvent("CDExposure", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs position, type and serial into one JSON string stored under the CDTiming property. For
     * example, 3, 1 and 7 with no ext give a string such as {"position":3,"type":1,"serial":7}.
     * ext entries are copied afterwards, so an ext key named position, type or serial replaces the
     * fixed value.
     */
    @Override
    public void reportCDTiming(long position, int eventType, long serial, HashMap<String, Object> ext) {
        ensureSdk();

        try {
            JSONObject path = new JSONObject();
            path.put("position", position);
            path.put("type", eventType);
            path.put("serial", serial);

            if (ext != null && ext.size() > 0) {
                for (HashMap.Entry<String, Object> entry : ext.entrySet()) {
                    path.put(entry.getKey(), entry.getValue());
                }
            }
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("CDTiming", path.toString());

            reportEvent("CDTiming", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON overload: a null or empty object tracks the bare event name; otherwise the object is
     * passed to track as it is.
     */
    @Override
    public void reportEvent(String eventName, JSONObject eventProperties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        ensureSdk();
        try {
            if (eventProperties == null || eventProperties.length() == 0) {
                sensorsDataApi.track(eventName);
            } else {
                sensorsDataApi.track(eventName, eventProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, because InstallationReporter requests the id and tracks the install on a
     * new thread each call.
     */
    @Override
    public void reportInstallation() {
        // 在后台线程获取 Google AD ID 并上报安装事件
        new Thread(new InstallationReporter(this),
            "CDComponent-AnalyticsSA-reportInstallation").start();
    }

    /**
     * The empty object takes reportEvent's no-properties branch, so Launch is tracked by name
     * alone.
     */
    @Override
    public void reportLaunch() {
        JSONObject properties = new JSONObject();
        reportEvent("Launch", properties);
    }

    /**
     * Logs the user in with the SDK before tracking Login, so anonymousId is read after login. If
     * login throws, no Login event is sent.
     */
    @Override
    public void reportLogin(String userId) {
        ensureSdk();

        try {
            sensorsDataApi.login(userId);

            HashMap<String, Object> loginProperties = new HashMap<>();
            loginProperties.put("userId", userId);
            loginProperties.put("anonymousId", sensorsDataApi.getAnonymousId());
            reportEvent("Login", loginProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Versions are sent as given. A null one is left out when reportEvent converts the map to
     * JSON.
     */
    @Override
    public void reportUpgrade(String oldVersionName, String oldVersionCode, String newVersionName, String newVersionCode) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("oldVersionName", oldVersionName);
        properties.put("oldVersionCode", oldVersionCode);
        properties.put("newVersionName", newVersionName);
        properties.put("newVersionCode", newVersionCode);

        reportEvent("Upgrade", properties);
    }

    /**
     * Only stores the value, which the SDK receives in initSensorsData.
     */
    @Override
    public void setAutoTrackEventType(int type) {
        autoTrackEventType = type;
    }

    /**
     * Only stores the flag, which initSensorsData reads.
     */
    @Override
    public void setEnableLog(boolean enable) {
        logEnabled = enable;
    }

    /**
     * Stores the list for a later init and, when the handle already exists, applies it at once. It
     * does not call ensureSdk, so before the handle is bound only the stored copy matters.
     */
    @Override
    public void setIgnoreAutoTrackFragments(List<Class<?>> fragments) {
           ignoredFragments = fragments;
           if (sensorsDataApi != null) {
               sensorsDataApi.ignoreAutoTrackFragments(fragments);
           }
    }

    /**
     * Read by initSensorsData, which replaces a null or empty value with the default endpoint.
     */
    @Override
    public void setServerUrl(String url) {
        serverUrl = url;
    }


    /**
     * Map overload: copies the entries into a JSONObject before tracking. If a put throws, the
     * error is swallowed and the event is still sent with the entries copied so far. Null values
     * drop out because JSONObject.put removes the key for null.
     */
    @Override
    public void reportEvent(String eventName, Map<String, Object> properties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        ensureSdk();

        try {
            if (properties == null || properties.size() == 0) {
                sensorsDataApi.track(eventName);
            } else {
                JSONObject eventParams = new JSONObject();
                try {
                    for (Map.Entry<String, Object> entry : properties.entrySet()) {
                        eventParams.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                }

                sensorsDataApi.track(eventName, eventParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position overload: wraps the position as {"position":n} and delegates to the string version,
     * so the list is handled the same way.
     */
    @Override
    public void reportCDExposure(long position, ArrayList<String> pathList) {
        try {
            JSONObject pathObject = new JSONObject();
            pathObject.put("position", position);
            reportCDExposure(pathObject.toString(), pathList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
