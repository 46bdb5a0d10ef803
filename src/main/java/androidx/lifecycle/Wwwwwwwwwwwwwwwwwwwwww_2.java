package androidx.lifecycle;

/**
 * Holds no members and is final, so nothing can extend it.
 */
public final class Wwwwwwwwwwwwwwwwwwwwww_2 {
}
