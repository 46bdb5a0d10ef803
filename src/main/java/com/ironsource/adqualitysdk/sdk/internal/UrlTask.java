package com.ironsource.adqualitysdk.sdk.internal;

public final class UrlTask extends BaseUrlTask {
    public final String trackingUrl;

    public UrlTask(String str, String str2, String str3) {
        super(str, str2);
        trackingUrl = str3;
    }

    @Override
    public final String getResolvedUrl() {
        return resolveUrl(trackingUrl);
    }
}
