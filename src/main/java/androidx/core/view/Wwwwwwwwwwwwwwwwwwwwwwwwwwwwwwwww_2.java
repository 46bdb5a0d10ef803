/*
 * Adapts a java.util.function.Predicate to the androidx.core.util.Predicate interface, so a
 * standard predicate can be used where the androidx type is expected. The constructor stores the
 * wrapped predicate in a public final field. test forwards each value to it. and, negate and or
 * hand this wrapper to static helpers in androidx.core.util.
 */
package androidx.core.view;

import androidx.core.util.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 implements androidx.core.util.Predicate{

    public final java.util.function.Predicate Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(java.util.function.Predicate predicate) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww=predicate;
    }

    @Override
    public   androidx.core.util.Predicate and(   androidx.core.util.Predicate other) {

        return Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(this, other);
    }

    @Override
    public  androidx.core.util.Predicate negate() {
        return Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(this);
    }

    @Override
    public   androidx.core.util.Predicate or(   androidx.core.util.Predicate other) {
        return Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(this, other);
    }

    @Override
    public final boolean test(Object value) {
        java.util.function.Predicate predicate = (this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww);
        // The cast throws ClassCastException for any non-null value that is not a ClipData.Item,
        // while null passes the cast and reaches the wrapped predicate.
        return predicate.test((android.content.ClipData.Item)value);
    }

}
