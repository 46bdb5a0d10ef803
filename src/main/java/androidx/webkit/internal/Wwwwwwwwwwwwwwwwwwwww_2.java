/*
 * Declares an empty final class with no state and no methods.
 */
package androidx.webkit.internal;

public final class Wwwwwwwwwwwwwwwwwwwww_2 {}
