package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import io.bidmachine.BidMachine;

/**
 * Adapter description for the BidMachine SDK.
 */
public final class BidMachineAdapter extends AbstractAdapter {

    @Override
    public final String getSdkName() {
        return StringFog.decrypt("","");
    }

    @Override
    public final Class getSdkClass() {
        return BidMachine.class;
    }

    @Override
    public final String getSdkClassName() {
        return StringFog.decrypt("","");
    }

    @Override
    public final AdAdapter createAdapter() {
        return new AdAccessor(StringFog.decrypt("",""));
    }
}
