/*
 * Binds a MaterialDynamicColors instance into a Function. Each apply call passes that instance and
 * the incoming DynamicScheme to the static Wwwwwww and returns its result unchanged.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Kkkkkkkkk implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Kkkkkkkkk(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * A non-DynamicScheme argument throws ClassCastException at the cast before Wwwwwww runs.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Wwwwwww(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
