/*
 * Declares an empty final class; it cannot be extended and adds nothing.
 */
package androidx.core.content.pm;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {}
