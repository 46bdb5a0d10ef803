/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.core.content.pm;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
