/*
 * Exposes the static O00000 as a Function bound to one MaterialDynamicColors instance. The
 * instance is fixed in the constructor, and each DynamicScheme passed to apply is forwarded with
 * it.
 */
package com.google.android.material.color.utilities;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class Kkkkkkkkkkkkkkkkkkkkkkkkk implements Function {
    public final MaterialDynamicColors Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Kkkkkkkkkkkkkkkkkkkkkkkkk(MaterialDynamicColors materialDynamicColors) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = materialDynamicColors;
    }

    /**
     * A non-DynamicScheme argument fails with ClassCastException before O00000 is reached.
     */
    @Override
    public final Object apply(Object obj) {
        return MaterialDynamicColors.O00000(this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww,
                (DynamicScheme) obj);
    }

    /**
     * andThen and compose defer to the Function$_CC default helpers for standard composition.
     */
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
