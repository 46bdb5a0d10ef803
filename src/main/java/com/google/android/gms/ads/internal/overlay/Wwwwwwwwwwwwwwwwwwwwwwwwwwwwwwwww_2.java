/*
 * Declares an empty final class; it has no fields, methods or explicit constructors.
 */
package com.google.android.gms.ads.internal.overlay;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
