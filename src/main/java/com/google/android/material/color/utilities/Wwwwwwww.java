/*
 * Adapts a MaterialDynamicColors instance into a Function over DynamicScheme. apply sends the
 * instance and the scheme to the static Illlllllllllllllllllllllll and returns its result.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Wwwwwwww implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwww(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The argument is cast to DynamicScheme, so any other type throws ClassCastException here.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Illlllllllllllllllllllllll(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * andThen and compose delegate to the Function$_CC default helpers rather than their own
     * logic.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
