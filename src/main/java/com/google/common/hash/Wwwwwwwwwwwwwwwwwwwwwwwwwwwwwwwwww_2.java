/*
 * Static helpers feed one value at a time into a Hasher by calling its matching put method, and
 * return that method's result typed as PrimitiveSink. The inputs are chars, a string with a
 * Charset, short, long, int, float, double, char, byte arrays, a ByteBuffer, a byte and a boolean.
 * Three byte overloads cover a whole array, a slice of an array and a ByteBuffer, through
 * putBytes_2, putBytes_3 and putBytes_4.
 */
package com.google.common.hash;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

  /**
   * Takes no Charset, unlike the next helper, which passes the caller's Charset on to putString_2.
   */
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwww(Hasher instance, CharSequence charSequence) {
    return instance.putUnencodedChars_2(charSequence);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwww(Hasher instance, CharSequence charSequence, Charset charset) {
    return instance.putString_2(charSequence, charset);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, short s) {
    return instance.putShort_2(s);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, long l) {
    return instance.putLong_2(l);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, int i) {
    return instance.putInt_2(i);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, float f) {
    return instance.putFloat_2(f);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, double d) {
    return instance.putDouble_2(d);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, char c) {
    return instance.putChar_2(c);
  }
  /**
   * The offset and length go to putBytes_3 unchanged, and no range check is made on them here.
   */
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, byte[] bytes, int off, int len) {
    return instance.putBytes_3(bytes, off, len);
  }
  /**
   * The whole array goes to putBytes_2, while the slice form above goes to putBytes_3.
   */
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, byte[] bytes) {
    return instance.putBytes_2(bytes);
  }
  /**
   * The buffer itself is passed to putBytes_4, and this helper does not read from it.
   */
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, ByteBuffer byteBuffer) {
    return instance.putBytes_4(byteBuffer);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, byte b) {
    return instance.putByte_2(b);
  }
  public static PrimitiveSink Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Hasher instance, boolean b) {
    return instance.putBoolean_2(b);
  }

}
