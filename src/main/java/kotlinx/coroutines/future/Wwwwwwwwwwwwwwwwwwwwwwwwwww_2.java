/*
 * Adapts a Kotlin two-argument function to java.util.function.BiFunction over a result and a
 * Throwable. Each apply call passes the stored handler and both arguments to a static FutureKt
 * method and returns what that method returns.
 */
package kotlinx.coroutines.future;

import j$.util.function.BiFunction$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;

import kotlin.jvm.functions.Function2;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 implements BiFunction<Object, Throwable, Object> {
    /**
     * Set once by the constructor and read on every apply call.
     */
    public final Function2<Object, Throwable, Object> Wwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwww_2(Function2<Object, Throwable, Object> handler) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwww = handler;
    }

    /**
     * Composes this function with the given one through the BiFunction$_CC default-method helper.
     */
    public BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object result, Throwable error) {
        return FutureKt.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwww, result, error);
    }
}
