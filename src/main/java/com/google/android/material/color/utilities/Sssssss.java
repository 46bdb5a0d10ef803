/*
 * Wraps the static Kkkkkkkkkkkkkkkkkkkkkkk as a Function. Each apply call sends the captured
 * MaterialDynamicColors instance and the DynamicScheme argument there and returns whatever it
 * yields.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Sssssss implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Sssssss(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The cast means only a DynamicScheme argument works; anything else throws ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Kkkkkkkkkkkkkkkkkkkkkkk(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * andThen and compose delegate to the Function$_CC default helpers for standard composition.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
