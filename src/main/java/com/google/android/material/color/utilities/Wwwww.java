/*
 * Turns the static Ooo into a Function. The MaterialDynamicColors instance is captured once, and
 * each DynamicScheme passed to apply is forwarded with it.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Wwwww implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwww(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The cast requires a DynamicScheme; any other argument throws ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Ooo(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * andThen and compose reuse the Function$_CC default helpers.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
