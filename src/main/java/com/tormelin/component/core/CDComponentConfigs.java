/*
 * Carries the values an app supplies to CDComponent.init, built with chained setters that each
 * assign one field and return the same object. Every String field starts empty and langId starts
 * at 0, so an unset value reads back as empty rather than null unless a setter is given null. The
 * fields are package-private: CDComponent reads them directly and writes langId, sid and the user
 * fields when its own setters are called.
 */
package com.tormelin.component.core;

/**
 * What the app hands to CDComponent.init: its ids, keys and the signed-in user.
 */
public class CDComponentConfigs {
    String appId = "";
    String appKey = "";
    String productX = "";
    String coreVersion = "";
    int langId;
    String channel = "";
    String guid = "";
    String sid = "";
    String userId = "";
    String userAccountName = "";
    String userNickname = "";
    String userHeadUrl = "";
    String userHeadFrameUrl = "";
    String serverProtocolVersion = "";

    /**
     * Returns this so calls chain, e.g. new CDComponentConfigs().setAppId(a).setAppKey(k).
     */
    public CDComponentConfigs setAppId(String appId) { this.appId = appId; return this; }
    public CDComponentConfigs setAppKey(String appKey) { this.appKey = appKey; return this; }
    public CDComponentConfigs setProductX(String productX) { this.productX = productX; return this; }
    public CDComponentConfigs setCoreVersion(String coreVersion) { this.coreVersion = coreVersion; return this; }
    public CDComponentConfigs setLangId(int langId) { this.langId = langId; return this; }
    public CDComponentConfigs setChannel(String channel) { this.channel = channel; return this; }
    public CDComponentConfigs setGuid(String guid) { this.guid = guid; return this; }
    public CDComponentConfigs setSid(String sid) { this.sid = sid; return this; }
    public CDComponentConfigs setUserId(String userId) { this.userId = userId; return this; }
    public CDComponentConfigs setUserAccountName(String name) { this.userAccountName = name; return this; }
    public CDComponentConfigs setUserNickname(String nickname) { this.userNickname = nickname; return this; }
    public CDComponentConfigs setUserHeadUrl(String url) { this.userHeadUrl = url; return this; }
    public CDComponentConfigs setUserHeadFrameUrl(String url) { this.userHeadFrameUrl = url; return this; }
    public CDComponentConfigs setServerProtocolVersion(String version) { this.serverProtocolVersion = version; return this; }
}
