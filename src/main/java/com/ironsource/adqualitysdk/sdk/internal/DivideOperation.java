package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class DivideOperation extends ArithmeticOperation {
    public DivideOperation(final Expression left, final Expression right) {
        super(left, right);
    }

    @Override
    public final Number divide(final Number left, final Number right) {
        if (left instanceof Double || right instanceof Double) {
            return left.doubleValue() / right.doubleValue();
        } else if (left instanceof Long || right instanceof Long) {
            return left.longValue() / right.longValue();
        } else {
            return left.intValue() / right.intValue();
        }
    }

    @Override
    public final String getOperatorName() {
        return StringFog.decrypt("", "");
    }
}
