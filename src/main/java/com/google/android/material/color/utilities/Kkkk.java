/*
 * Adapts one MaterialDynamicColors instance into a java.util.function.Function over DynamicScheme.
 * apply hands the stored instance and the scheme to the static Illlllllllllllllllll and returns
 * its result.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Kkkk implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Kkkk(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The argument is cast to DynamicScheme first, so passing any other type fails with
     * ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Illlllllllllllllllll(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
