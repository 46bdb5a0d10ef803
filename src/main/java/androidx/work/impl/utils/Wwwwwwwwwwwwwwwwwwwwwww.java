/*
 * Final class with no members, so it carries no state or behavior.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwww {
}
