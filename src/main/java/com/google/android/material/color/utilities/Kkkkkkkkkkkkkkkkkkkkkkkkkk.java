/*
 * Wraps the static Illllll as a Function over DynamicScheme. The MaterialDynamicColors instance is
 * captured in the final field at construction and passed on every apply call.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Kkkkkkkkkkkkkkkkkkkkkkkkkk implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Kkkkkkkkkkkkkkkkkkkkkkkkkk(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * The cast makes the argument required to be a DynamicScheme; any other type throws
     * ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Illllll(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Composition is delegated to Function$_CC, so chaining follows the standard Function
     * contract.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
