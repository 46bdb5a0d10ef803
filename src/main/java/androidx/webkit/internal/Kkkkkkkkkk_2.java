/*
 * Declares an empty final class that holds no state or behavior.
 */
package androidx.webkit.internal;

public final class Kkkkkkkkkk_2 {}
