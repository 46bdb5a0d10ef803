package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

import jp.maio.sdk.android.AdFullscreenActivity;
import jp.maio.sdk.android.HtmlBasedAdActivity;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsInstance;
import jp.maio.sdk.android.MaioAdsListener;
import jp.maio.sdk.android.MaioAdsListenerInterface;

public final class MaioAdapter extends AdAdapter {

    public static final String listenerKey = StringFog.decrypt("", "");

    public static final String maioAdsKey = StringFog.decrypt("", "");
    public static final String maioAdsInstanceKey = StringFog.decrypt("", "");
    public static final String maioAdsListenerKey = StringFog.decrypt("", "");
    public static final String maioAdsListenerInterfaceKey = StringFog.decrypt("", "");

    public static final String adFullscreenActivityKey = StringFog.decrypt("", "");
    public static final String adFullscreenActivityAltKey = StringFog.decrypt("", "");

    public static final String htmlBasedAdActivityKey = StringFog.decrypt("", "");
    public static final String htmlBasedAdActivityAltKey = StringFog.decrypt("", "");

    public MaioAdapter(final String key) {
        super(key);
    }

    @Override
    public final Class getClassByName(final String name) {
        Class result = null;
        if (name.equals(maioAdsKey)) {
            result = MaioAds.class;
        } else if (name.equals(maioAdsInstanceKey)) {
            result = MaioAdsInstance.class;
        } else if (name.equals(maioAdsListenerKey)) {
            result = MaioAdsListener.class;
        } else if (name.equals(maioAdsListenerInterfaceKey)) {
            result = MaioAdsListenerInterface.class;
        } else if (name.equals(adFullscreenActivityKey) || name.equals(adFullscreenActivityAltKey)) {
            result = AdFullscreenActivity.class;
        } else if (name.equals(htmlBasedAdActivityKey) || name.equals(htmlBasedAdActivityAltKey)) {
            result = HtmlBasedAdActivity.class;
        }
        return result;
    }

    @Override
    public final HashMap getCallbacks() {
        final HashMap<String, Invocable> callbacks = new HashMap<String, Invocable>();
        callbacks.put(listenerKey, new MaioListenerCallback(this));
        return callbacks;
    }

    @Override
    public final String getAdapterSdkVersion() {
        return MaioAds.getSdkVersion();
    }
}
