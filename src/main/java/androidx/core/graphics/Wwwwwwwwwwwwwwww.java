/*
 * Declares a final class that holds no state and defines no methods.
 */
package androidx.core.graphics;

public final class Wwwwwwwwwwwwwwww {}
