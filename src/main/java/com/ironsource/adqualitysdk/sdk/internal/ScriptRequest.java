package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ScriptRequest extends BaseRequest {
    public ScriptRequest(Dispatcher dispatcher, AdSettings settings, String trackerURL, String version) {
        super(dispatcher, settings, ErrorMessageFormatter.format(
                "X7ySte10eipfnJK17XR6MBG+g+H2bm5gEKODpOEhPg==\n","f9H3wYUbHhA=\n",
                MessageBuilder.build("","",
                        new StringBuilder(), trackerURL), version), null);
    }

    @Override
    public final String getRequestBody() {
        return StringFog.decrypt("","");
    }
}
