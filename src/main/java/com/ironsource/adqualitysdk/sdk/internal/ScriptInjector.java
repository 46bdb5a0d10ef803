package com.ironsource.adqualitysdk.sdk.internal;

import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public final class ScriptInjector extends BaseTask {

    public final PageScriptBuilder source;
    public final String script;

    public ScriptInjector(PageScriptBuilder source, String script) {
        this.source = source;
        this.script = script;
    }

    @Override
    public final void execute() {
        WebView view = source.webView;
        String encoded = script;
        // only load into a view that is still usable
        if (view != null && (view.getHandler() != null || view.getRootView() != null)) {
            String url = MessageBuilder.build("", "",
                    new StringBuilder(), encoded).append(StringFog.decrypt("", "")).toString();
            JSHookAop.loadUrl(view, url);
            view.loadUrl(url);
        }
    }

}
