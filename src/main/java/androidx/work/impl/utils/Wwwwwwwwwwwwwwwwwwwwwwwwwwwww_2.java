/*
 * Final class with an empty body, holding no fields and defining no methods.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
