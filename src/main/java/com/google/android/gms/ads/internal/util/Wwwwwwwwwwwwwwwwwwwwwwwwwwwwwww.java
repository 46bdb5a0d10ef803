/*
 * Empty final class: no state and no behaviour, only the implicit constructor.
 */
package com.google.android.gms.ads.internal.util;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {}
