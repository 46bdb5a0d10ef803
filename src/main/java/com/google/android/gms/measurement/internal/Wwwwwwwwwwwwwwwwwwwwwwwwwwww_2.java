/*
 * Declares a final class whose single static method takes no arguments and does nothing.
 */
package com.google.android.gms.measurement.internal;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
