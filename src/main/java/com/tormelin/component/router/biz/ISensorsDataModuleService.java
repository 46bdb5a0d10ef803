/*
 * Analytics operations that other modules call without depending on the analytics module: setup,
 * event and exposure reporting, and app lifecycle events. Callers get an implementation from
 * CDRouter.getSensorsDataService. That returns null when no implementation class is in the build,
 * so each caller must handle null.
 */
package com.tormelin.component.router.biz;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The analytics module's service, looked up through CDRouter.
 */
public interface ISensorsDataModuleService {
    void ensureProperties();

    void initSensorsData(Context context);

    void reportAppClientBiz(String bizType, String bizMsg, String bizContent, String bizReferer,
                            String bizInPageOperation, HashMap<String, Object> bizProperties);

    void reportCDClick(String path);

    void reportCDClickPosition(long position);

    /**
     * Exposure is reported either by path string or by numeric position, matching the two click
     * methods above.
     */
    void reportCDExposure(String path, ArrayList<String> pathList);

    void reportCDExposure(long position, ArrayList<String> pathList);

    void reportCDTiming(long position, int eventType, long serial, HashMap<String, Object> ext);

    void reportEvent(String eventName, JSONObject eventProperties);

    /**
     * Same event as the JSONObject form, with properties given as a Map.
     */
    void reportEvent(String eventName, Map<String, Object> properties);

    void reportInstallation();

    void reportLaunch();

    void reportLogin(String userId);

    void reportUpgrade(String oldVersionName, String oldVersionCode, String newVersionName, String newVersionCode);

    void setAutoTrackEventType(int type);

    void setEnableLog(boolean enable);

    void setIgnoreAutoTrackFragments(List<Class<?>> fragments);

    void setServerUrl(String url);
}
