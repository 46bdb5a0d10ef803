/*
 * Declares an empty final class with no members to call.
 */
package androidx.lifecycle2;

public final class Wwwwwwwwwww_2 {
}
