/*
 * Declares an empty final class that holds no state and defines no methods.
 */
package com.google.android.gms.internal.ads;

public final class Oooo {}
