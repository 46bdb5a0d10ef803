/*
 * Declares a final class with no members, holding no state or behavior.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwww {
}
