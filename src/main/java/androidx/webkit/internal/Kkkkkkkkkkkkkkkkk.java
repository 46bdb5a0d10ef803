/*
 * Declares an empty final class; it carries no fields or methods.
 */
package androidx.webkit.internal;

public final class Kkkkkkkkkkkkkkkkk {}
