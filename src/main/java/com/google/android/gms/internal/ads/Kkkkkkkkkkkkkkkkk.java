/*
 * Holds one static no-argument method whose empty body does nothing when called.
 */
package com.google.android.gms.internal.ads;

public final class Kkkkkkkkkkkkkkkkk {

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {}
}
