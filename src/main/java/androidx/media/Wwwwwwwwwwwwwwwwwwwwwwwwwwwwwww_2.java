/*
 * Declares an empty final class; it holds no state and no behavior.
 */
package androidx.media;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
