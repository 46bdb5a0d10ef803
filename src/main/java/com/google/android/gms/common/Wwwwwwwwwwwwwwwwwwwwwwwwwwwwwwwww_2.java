/*
 * Declares an empty final class that holds no state and defines no methods.
 */
package com.google.android.gms.common;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
