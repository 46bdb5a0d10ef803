package com.ironsource.adqualitysdk.sdk.internal;

import java.math.BigDecimal;

public abstract class ComparisonExpression extends BinaryExpression {
    public ComparisonExpression(Expression expression, Expression right) {
        super(expression, right);
    }

    @Override
    public final ResultValue compute(final AdSettings c, final Dispatcher2 session) {
        Object leftValue = this.left.evaluate(c, session).value;
        Object rightValue = this.right.evaluate(c, session).value;
        try {
            return new ResultValue(isMatchingResult(new BigDecimal(leftValue.toString()).compareTo(new BigDecimal(rightValue.toString()))));
        } catch (Exception ignored) {
            if ((leftValue instanceof String) && (rightValue instanceof String)) {
                return new ResultValue(compareStrings((String) leftValue, (String) rightValue));
            }
            return new ResultValue(compareObjects(leftValue, rightValue));
        }
    }

    public abstract boolean compareStrings(String str1, String str2);

    public abstract boolean compareObjects(Object obj1, Object obj2);

    public abstract boolean isMatchingResult(int i);

}
