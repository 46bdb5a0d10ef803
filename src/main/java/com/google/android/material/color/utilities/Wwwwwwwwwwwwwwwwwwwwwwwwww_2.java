/*
 * Binds one MaterialDynamicColors instance into a Function, so each DynamicScheme passed in is
 * handed with that instance to MaterialDynamicColors.Wwwwww.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwww_2(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * Chaining goes through the desugared default helper rather than an inherited interface
     * default.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * The argument is cast, so anything other than a DynamicScheme throws ClassCastException.
     */
    @Override
    public final Object apply(Object dynamicScheme) {
        return MaterialDynamicColors.Wwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww, (DynamicScheme) dynamicScheme);
    }

    /**
     * Composition likewise goes through the desugared default helper.
     */
    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
