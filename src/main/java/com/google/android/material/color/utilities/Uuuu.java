/*
 * Presents the static Wwwwwwwwwwwwwwwwwwwwwwwwwwwww as a Function over DynamicScheme. The
 * MaterialDynamicColors instance captured in the constructor goes along on every apply call.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Uuuu implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Uuuu(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The argument must be a DynamicScheme; the cast throws ClassCastException for any other type.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Both composition methods rely on the Function$_CC default implementations.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
