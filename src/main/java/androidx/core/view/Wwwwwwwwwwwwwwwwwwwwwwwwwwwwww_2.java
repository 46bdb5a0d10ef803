/*
 * Holds one static method that takes no arguments and returns at once.
 */
package androidx.core.view;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {

    }

}
