/*
 * Declares an empty final class; it carries no fields or methods.
 */
package androidx.work.impl;

public final class Wwwwwwwwwwwwwwwwwwwwww {}
