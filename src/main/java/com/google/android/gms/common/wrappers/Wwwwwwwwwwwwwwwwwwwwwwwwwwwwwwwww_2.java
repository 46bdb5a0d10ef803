/*
 * Empty final class: no fields or methods, only Java's implicit default constructor.
 */
package com.google.android.gms.common.wrappers;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
