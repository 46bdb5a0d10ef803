package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class EqualityExpression extends ComparisonExpression {
    
    public EqualityExpression(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public final boolean compareStrings(String leftValue, String rightValue) {
        return leftValue.equals(rightValue);
    }

    @Override
    public final boolean compareObjects(Object leftValue, Object rightValue) {
        return leftValue == rightValue;
    }

    @Override
    public final boolean isMatchingResult(int result) {
        return result == 0;
    }

    @Override
    public final String getOperator() {
        return StringFog.decrypt("", "");
    }
}
