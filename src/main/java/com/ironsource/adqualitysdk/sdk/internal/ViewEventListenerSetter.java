package com.ironsource.adqualitysdk.sdk.internal;

import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdViewEventListener;

import java.util.ArrayList;

public final class ViewEventListenerSetter implements Invocable {
    public final AdHandle owner;

    public ViewEventListenerSetter(AdHandle adHandle) {
        this.owner = adHandle;
    }

    @Override
    public final Object invoke(ArrayList args, CallContext callContext) {
        ((FiveAdInterface) args.get(0)).setViewEventListener((FiveAdViewEventListener) args.get(1));
        return null;
    }
}
