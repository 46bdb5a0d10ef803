/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.gms.measurement.internal;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
