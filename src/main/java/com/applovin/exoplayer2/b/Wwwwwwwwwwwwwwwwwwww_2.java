/*
 * Four static methods each take an h_2.c_2 argument, three of them also a long or an Exception,
 * and every body is empty, so calls have no effect.
 */
package com.applovin.exoplayer2.b;

/** No-op default implementations of the listener callbacks. */
public final class Wwwwwwwwwwwwwwwwwwww_2 {

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(h_2.c_2 session, long timestamp) {}

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(h_2.c_2 session) {

  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(h_2.c_2 session, Exception ex) {

  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(h_2.c_2 session, long playoutPositionMs) {

  }
}
