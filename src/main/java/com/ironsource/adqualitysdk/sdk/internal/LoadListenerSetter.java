package com.ironsource.adqualitysdk.sdk.internal;

import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;

import java.util.ArrayList;

public final class LoadListenerSetter implements Invocable {
    public final AdHandle owner;

    public LoadListenerSetter(AdHandle adHandle) {
        this.owner = adHandle;
    }

    @Override
    public final Object invoke(ArrayList args, CallContext callContext) {
        ((FiveAdInterface) args.get(0)).setLoadListener((FiveAdLoadListener) args.get(1));
        return null;
    }
}
