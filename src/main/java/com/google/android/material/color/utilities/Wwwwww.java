/*
 * Wraps the static Wwwwwwwwwwwwwwwwwwwwww as a Function bound to one MaterialDynamicColors
 * instance. apply forwards that instance and the DynamicScheme argument and returns the result
 * unchanged.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Wwwwww implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwww(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * Only a DynamicScheme argument passes the cast; others throw ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Wwwwwwwwwwwwwwwwwwwwww(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Composition defers to the Function$_CC default implementations, so chaining follows the
     * Function contract.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
