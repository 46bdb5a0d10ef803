/*
 * Declares a final class that defines no fields and no methods.
 */
package androidx.core.graphics.drawable;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
