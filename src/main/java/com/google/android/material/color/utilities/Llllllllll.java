/*
 * Binds one MaterialDynamicColors instance to the static Illlllllllllllll. apply forwards it with
 * the DynamicScheme argument and returns that call's result as a plain Object.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Llllllllll implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Llllllllll(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * Passing anything other than a DynamicScheme throws ClassCastException at the cast.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.Illlllllllllllll(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * Both composition methods rely on the Function$_CC default helpers instead of their own
     * logic.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
