/*
 * Declares a final class with no members; it cannot be subclassed.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
