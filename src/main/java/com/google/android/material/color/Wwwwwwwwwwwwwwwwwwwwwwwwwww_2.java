/*
 * Declares a final class whose single static method takes no arguments and does nothing.
 */
package com.google.android.material.color;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
