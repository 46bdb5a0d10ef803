/*
 * Declares an empty final class; it carries no fields or methods.
 */
package androidx.work.impl.constraints;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
