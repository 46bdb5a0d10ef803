/*
 * Declares an empty final class; it cannot be subclassed and adds nothing.
 */
package androidx.core.content.pm;

public final class Wwwwwwwwwwwwwwww {}
