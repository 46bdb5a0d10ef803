/*
 * Turns the static Oooo into a Function bound to a MaterialDynamicColors instance captured at
 * construction. Each apply call passes the instance along with the DynamicScheme argument.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Ooooooooo implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Ooooooooo(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The argument is cast to DynamicScheme, so a wrong type throws ClassCastException here.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Oooo(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Composition defers to the Function$_CC default helpers.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
