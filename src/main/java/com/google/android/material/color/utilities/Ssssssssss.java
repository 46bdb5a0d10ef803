/*
 * Adapts a MaterialDynamicColors instance into a Function that forwards to the static OO00000. The
 * instance is fixed at construction and passed with every DynamicScheme given to apply.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Ssssssssss implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Ssssssssss(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * Passing a non-DynamicScheme argument throws ClassCastException before OO00000 runs.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.OO00000(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Composition is handled by the Function$_CC default helpers, following the standard Function
     * contract.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
