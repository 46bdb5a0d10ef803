package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class SuccessOperation extends Step {
    @Override
    public final ResultValue execute(final AdSettings adSettings, final Dispatcher2 dispatcher) {
        final ResultValue resultValue = new ResultValue(null) ;
        resultValue.numeric = true;
        return resultValue;
    }

    @Override
    public final String toString() {
        return StringFog.decrypt("", "");
    }
}
