/*
 * Holds a single static method whose body is empty, so calling it does nothing.
 */
package com.google.android.gms.internal.ads;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {}
}
