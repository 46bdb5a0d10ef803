/*
 * Declares an empty final class with no members of its own.
 */
package androidx.webkit.internal;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {}
