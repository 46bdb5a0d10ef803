package com.ironsource.adqualitysdk.sdk.internal;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;

import java.util.ArrayList;

public final class MainImageUriGetter implements Invocable {
    public final NativeAdHolder delegate;

    public MainImageUriGetter(NativeAdHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object execute(ArrayList arguments, CallContext callContext) {
        return ((AppLovinNativeAdImpl) arguments.get(0)).getMainImageUri();
    }
}
