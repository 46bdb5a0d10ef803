/*
 * Declares an empty final class with no members of its own.
 */
package androidx.work.impl.constraints;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
