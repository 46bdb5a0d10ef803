/*
 * Binds a MaterialDynamicColors instance into a Function whose apply forwards it and the
 * DynamicScheme argument to the static Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww and returns the result.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Uuuuuuu implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Uuuuuuu(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * A non-DynamicScheme argument fails with ClassCastException at the cast.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Chaining goes through the Function$_CC default helpers rather than custom code.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
