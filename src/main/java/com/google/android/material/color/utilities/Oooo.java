/*
 * Presents the static OO0000 as a Function. The constructor captures a MaterialDynamicColors
 * instance, and each apply call sends it plus the given DynamicScheme to OO0000.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Oooo implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Oooo(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The argument must be a DynamicScheme; the cast throws ClassCastException otherwise.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.OO0000(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Chaining is handled by the Function$_CC default helpers.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
