/*
 * Declares an empty final class with no fields or methods.
 */
package androidx.lifecycle2;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
