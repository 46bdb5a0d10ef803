/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package androidx.webkit.internal;

public final class Wwwwwwwwwwww {}
