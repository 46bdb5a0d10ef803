/*
 * Binds a MaterialDynamicColors instance to the static QQOO as a Function. apply passes that
 * instance and the given DynamicScheme through and returns the result unchanged.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Ssssss implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Ssssss(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * A DynamicScheme is required; other argument types fail with ClassCastException at the cast.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.QQOO(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Chaining uses the shared Function$_CC helpers rather than custom logic.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
