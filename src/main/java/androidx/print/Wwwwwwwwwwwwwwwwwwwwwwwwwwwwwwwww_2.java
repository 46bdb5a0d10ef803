/*
 * Declares an empty final class with no members to call.
 */
package androidx.print;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
