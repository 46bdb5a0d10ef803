/*
 * Offers one static method with an empty body that takes no arguments.
 */
package androidx.work.impl.background.systemjob;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    // Intentionally does nothing.
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {}
}
