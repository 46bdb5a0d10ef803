/*
 * Keeps one process-wide set of device, app and user values that other components read through
 * getInstance(). init must run first: it stores the Application as the static context, reads the
 * version name and code from the package manager, and reads the Android id. Many getters read the
 * CDComponentConfigs object handed to init. Setters such as setUserId or setSid write into that
 * same object, so the caller's configs instance sees each change. Screen size is read from the
 * context's display metrics on every call rather than stored.
 */
package com.tormelin.component.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The values the components share (device, app, user), read by the HTTP header and analytics.
 */
public class CDComponent {
    /**
     * Created when the class loads, so getInstance never returns null, but its values stay at
     * their defaults until init runs.
     */
    private static final CDComponent INSTANCE = new CDComponent();
    /**
     * Public and static so other code, such as CDCustomService opening its database, can read it
     * directly. It is null until init: getProductId returns null in that case, and the screen-size
     * getters need it set.
     */
    public static Context context;

    /**
     * Starts as an empty configs object, so before init the getters return empty strings and a
     * langId of 0.
     */
    private CDComponentConfigs configs = new CDComponentConfigs();
    /**
     * Set to the Application by init; setResourceContext can replace it afterwards.
     */
    private Context resourceContext;
    private String appVersion = "";
    private int appVersionCode;
    private String androidId = "";
    private String googleAdId = "";
    private String sendId = "";

    public static CDComponent getInstance() {
        return INSTANCE;
    }

    /**
     * Call once with the Application before any getter that relies on context. Calling it again
     * replaces configs and both contexts.
     */
    @SuppressLint("HardwareIds")
    public static void init(Application app, CDComponentConfigs configs) {
        context = app;
        INSTANCE.configs = configs;
        INSTANCE.resourceContext = app;
        // If the package lookup throws, the error is printed and appVersion and appVersionCode
        // keep the values they already had.
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            INSTANCE.appVersion = info.versionName;
            INSTANCE.appVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Settings.Secure can return null here. The null becomes an empty string, so getAndroidId
        // never returns null.
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        INSTANCE.androidId = id == null ? "" : id;
    }

    /** No advertising-id provider is in the build, so this gives the id known so far (empty at first). */
    public String requestGoogleAdId() {
        return googleAdId;
    }

    /**
     * These read the configs passed to init, so they reflect whatever that object holds now,
     * including later writes through the setters below.
     */
    public String getAppKey() { return configs.appKey; }
    public String getAppId() { return configs.appId; }
    public String getProductX() { return configs.productX; }
    /** The product id is the app's package name. */
    public String getProductId() { return context == null ? null : context.getPackageName(); }
    public String getCoreVersion() { return configs.coreVersion; }
    public int getLangId() { return configs.langId; }
    /**
     * Writes through to the shared configs, so later getLangId calls and anyone holding that
     * configs object see the new value.
     */
    public void setLangId(int langId) { configs.langId = langId; }
    public String getChannel() { return configs.channel; }
    public String getGuid() { return configs.guid; }
    public String getSid() { return configs.sid; }
    public void setSid(String sid) { configs.sid = sid; }
    public String getServerProtocolVersion() { return configs.serverProtocolVersion; }
    public String getUserId() { return configs.userId; }
    public void setUserId(String userId) { configs.userId = userId; }
    public String getUserAccountName() { return configs.userAccountName; }
    public void setUserAccountName(String name) { configs.userAccountName = name; }
    public String getUserNickname() { return configs.userNickname; }
    public void setUserNickname(String nickname) { configs.userNickname = nickname; }
    public String getUserHeadUrl() { return configs.userHeadUrl; }
    public void setUserHeadUrl(String url) { configs.userHeadUrl = url; }
    public String getUserHeadFrameUrl() { return configs.userHeadFrameUrl; }
    public void setUserHeadFrameUrl(String url) { configs.userHeadFrameUrl = url; }
    public Context getResourceContext() { return resourceContext; }
    public void setResourceContext(Context resourceContext) { this.resourceContext = resourceContext; }
    public String getAppVersion() { return appVersion; }
    public int getAppVersionCode() { return appVersionCode; }
    public String getAndroidId() { return androidId; }
    public String getGoogleAdId() { return googleAdId; }
    public String getSendId() { return sendId; }
    public void setSendId(String sendId) { this.sendId = sendId; }
    /** "mt" names the client's platform in the request header. */
    public String getMt() { return "android"; }

    /**
     * Reads the display metrics on each call and dereferences context unchecked, so init must have
     * run or this throws NullPointerException.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
