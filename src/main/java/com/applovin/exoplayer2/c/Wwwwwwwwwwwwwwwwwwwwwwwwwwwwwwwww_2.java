/*
 * Declares an empty final class with no fields or methods.
 */
package com.applovin.exoplayer2.c;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
