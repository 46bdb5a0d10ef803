package com.ironsource.adqualitysdk.sdk.internal;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdEventListener;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;

import java.util.ArrayList;

public final class NativeAdListenerSetter implements Invocable {
    public final NativeAdHolder delegate;

    public NativeAdListenerSetter(NativeAdHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object execute(ArrayList arguments, CallContext callContext) {
        ((AppLovinNativeAdImpl) arguments.get(0)).setEventListener(
                (AppLovinNativeAdEventListener) arguments.get(1));
        return null;
    }
}
