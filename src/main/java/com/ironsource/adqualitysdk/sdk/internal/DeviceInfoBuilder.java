package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {
    public static final String encodedTag = StringFog.decrypt("", "");

    public final AdOptions appSettings;
    public final Context context;
    public final long duration;
    public DeviceInfoBuilder(Context context, AdOptions appSettings, long duration) {
        this.context = context;
        this.appSettings = appSettings;
        this.duration = duration;
        new ContextProvider(context);
    }

    public final JSONObject getStoredData(boolean isWebView) throws JSONException {
        JSONObject data = new JSONObject();
        data = buildDeviceInfo(data, isWebView, true, false);
        try {
            String bridgeToken = context.getSharedPreferences(WebViewKeys.BRIDGE_URL, Context.MODE_PRIVATE).getString(WebViewKeys.BRIDGE_TOKEN, null);
            if (!TextUtils.isEmpty(bridgeToken)) {
                data.put(StringFog.decrypt((""), ""), bridgeToken);
            }
        } catch (Throwable e) {
            SdkLogger.logError(WebViewKeys.BRIDGE_PREFIX, WebViewKeys.BRIDGE_PREFIX, StringFog.decrypt(
                "",
                ""
            ), e, null, false);
        }

        return data;
    }

    public JSONObject buildDeviceInfo(JSONObject json, boolean isWebView, boolean withGeo, boolean main) throws JSONException {
        if (json == null) {
            json = new JSONObject();
        }

        json = DeviceUtils2.sanitize(json, false);
        if (!TextUtils.isEmpty(appSettings.userId)) {
            json.put(StringFog.decrypt("", ""), appSettings.userId);
        } else if (!TextUtils.isEmpty(appSettings.appKey)) {
            json.put(StringFog.decrypt("", ""), appSettings.appKey);
        }
        String placement = appSettings.placement;
        if (!TextUtils.isEmpty(placement)) {
            json.put(StringFog.decrypt("", ""), placement);
        }

        if (withGeo) {
            if (duration > 0) {
                json.put(StringFog.decrypt("", ""), duration);
            }

            json.put(StringFog.decrypt("", ""), appSettings.adUnit);
            json.put(StringFog.decrypt("", ""), appSettings.adType);

            String sessionKeyName = StringFog.decrypt("", "");
            String sessionKey;
            synchronized (appSettings) {
                sessionKey = appSettings.sessionKey;
            }
            json.put(sessionKeyName, sessionKey);

            json.put(StringFog.decrypt("", ""), appSettings.region);
            // raw time zone offset in hours
            json.put(StringFog.decrypt("", ""), Calendar.getInstance().getTimeZone().getRawOffset() / 3.6E06);
            json.put(StringFog.decrypt("", ""), IronSourceAdQuality.getSDKVersion());
            String adapterKey = StringFog.decrypt("", "");
            String adapterValue;
            try {
                Class.forName(StringFog.decrypt("", ""));
                adapterValue = DeviceConstants.PRIMARY_LIBRARY;
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName(StringFog.decrypt("",
                            ""));
                    adapterValue = DeviceConstants.FALLBACK_LIBRARY;
                } catch (ClassNotFoundException e1) {
                    adapterValue = DeviceConstants.NO_LIBRARY;
                }
            }
            json.put(adapterKey, adapterValue);
            json.put(StringFog.decrypt("", ""), Build.MODEL);
            json.put(StringFog.decrypt("", ""), Build.MANUFACTURER);
            json.put(StringFog.decrypt("", ""), StringFog.decrypt("", ""));

            json.put(StringFog.decrypt("", ""), Build.VERSION.RELEASE);
            DeviceConstants.populate(context, json);

            try {
                if (context.checkCallingOrSelfPermission(StringFog.decrypt("",
                        "")) == 0) {
                    WifiInfo connectionInfo = ((WifiManager) context.getSystemService(StringFog.decrypt("",
                            ""))).getConnectionInfo();
                    json.put(DeviceStateCollector.WIFI_STATE, connectionInfo.getSupplicantState());
                    if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        json.put(DeviceStateCollector.WIFI_RSSI, connectionInfo.getRssi());
                        json.put(DeviceStateCollector.WIFI_LINK_SPEED, connectionInfo.getLinkSpeed());
                    }
                }
            } catch (Throwable e) {
                String tag = DeviceStateCollector.TAG;
                SdkLogger.logError(tag, tag,
                        StringFog.decrypt("", ""), e, null,
                        false);
            }

            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringFog.decrypt("",
                        ""));
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringFog.decrypt("",
                        ""));
                // 0 is ConnectivityManager.TYPE_MOBILE
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
                if (networkInfo != null) {
                    json.put(DeviceStateCollector.CELL_STATE, networkInfo.getState());
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        json.put(DeviceStateCollector.CELL_TYPE, networkInfo.getType());
                        json.put(DeviceStateCollector.CELL_TYPE_NAME, networkInfo.getTypeName());
                        json.put(DeviceStateCollector.CELL_SUBTYPE, networkInfo.getSubtype());
                        json.put(DeviceStateCollector.CELL_SUBTYPE_NAME, networkInfo.getSubtypeName());
                        json.put(DeviceStateCollector.NETWORK_OPERATOR, telephonyManager.getNetworkOperator());
                        json.put(DeviceStateCollector.NETWORK_OPERATOR_NAME, telephonyManager.getNetworkOperatorName());
                        json.put(DeviceStateCollector.NETWORK_COUNTRY_ISO, telephonyManager.getNetworkCountryIso());
                        if (main) {
                            json.put(DeviceStateCollector.SIM_OPERATOR, telephonyManager.getSimOperator());
                            json.put(DeviceStateCollector.SIM_OPERATOR_NAME, telephonyManager.getSimOperatorName());
                        }
                    }
                }
            } catch (Throwable e) {
                String tag = DeviceStateCollector.TAG;
                SdkLogger.logError(tag, tag,
                        StringFog.decrypt("", ""), e, null,
                        false);
            }

            DeviceStateCollector.appendDeviceState(json);
            DeviceStateCollector.appendDeviceProperties(json);
            json.put(StringFog.decrypt("", ""), isWebView);

            DeviceStateCollector.addDisplayInfo(context, json);
            try {
                JSONObject deviceData = DeviceUtils2.sanitize(DeviceStateCollector.getDeviceData(), false);
                json.put(DeviceStateCollector.DEVICE_DATA_KEY, deviceData);
            } catch (JSONException e) {
            }

            // 移除两个字段，剩余内容非空时写入
            try {
                JSONObject extraObj = new JSONObject(appSettings.extras);
                extraObj.remove(StringFog.decrypt("", ""));
                extraObj.remove(StringFog.decrypt("", ""));
                if (extraObj.length() > 0) {
                    json.putOpt(StringFog.decrypt("", ""), extraObj);
                }
            } catch (Exception e) {
                SdkLogger.logError(encodedTag, encodedTag, StringFog.decrypt("",""), e, null, false);
            }
        }

        return json;
    }
}
