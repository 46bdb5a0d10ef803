/*
 * Declares an empty final class; it cannot be subclassed and adds nothing.
 */
package androidx.core.graphics.drawable;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
