/*
 * Declares a final class whose body is empty, offering no fields or methods.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {
}
