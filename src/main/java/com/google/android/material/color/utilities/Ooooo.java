/*
 * Adapts a MaterialDynamicColors instance into a Function. apply forwards that instance and the
 * incoming DynamicScheme to the static Illlllll and returns its result.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Ooooo implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Ooooo(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * Any non-DynamicScheme argument triggers ClassCastException at the cast.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Illlllll(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * andThen and compose reuse the Function$_CC default implementations.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
