package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ResultWrapper extends BaseResult {
    public ResultWrapper(Expression expression) {
        super(expression);
    }

    @Override
    public final ResultValue createResult(AdSettings adSettings, Dispatcher2 dispatcher2) {
        ResultValue createResult = super.createResult(adSettings, dispatcher2);
        createResult.cacheHit = true;
        return createResult;
    }

    @Override
    public final String toString() {
        if (this.expression != null) {
            return StringFog.decrypt("", "") + super.toString();
        }
        return StringFog.decrypt("", "");
    }
}
