package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONObject;

public final class PageScriptBuilder extends BaseTask {

    public final ScriptConfig config;
    public final WebView webView;

    public PageScriptBuilder(ScriptConfig config, WebView webView) {
        this.config = config;
        this.webView = webView;
    }

    @Override
    public final void execute() {
        ScriptConfig config = this.config;
        String scriptSource = ScriptConfig.sharedSettings.sessionId;
        try {
            // fill in the template's placeholders
            String placeholder = StringFog.decrypt("", "");
            SessionStore store = ((ConfigManagerImpl) ConfigManager.getInstance()).sessionStore;
            JSONObject object;
            synchronized (store) {
                object = store.data;
            }
            scriptSource = scriptSource.replace(placeholder,
                    object.optString(StringFog.decrypt("", ""), store.defaultId));
            scriptSource = scriptSource.replace(StringFog.decrypt("", ""),
                    ScriptConfig.sharedSettings.packageName);
            if (config.enabled) {
                scriptSource = scriptSource.replace(StringFog.decrypt("", ""),
                        ScriptConfig.sharedSettings.clickUrl);
            } else {
                scriptSource = scriptSource.replace(StringFog.decrypt("", ""), "");
            }
            scriptSource = scriptSource.replace(StringFog.decrypt("", ""),
                    config.value);
        } catch (Throwable th) {
            SdkLogger.logError(ScriptConfig.logTag,
                    StringFog.decrypt("", "") + th.getLocalizedMessage());
        }
        String encoded = Base64Utils.encode(scriptSource.getBytes());
        TaskRunner.submit(new ScriptInjector(this, encoded));
    }

}
