/*
 * Declares an empty final class defining no members of its own.
 */
package androidx.core.content.pm;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
