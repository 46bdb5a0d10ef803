/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.gms.internal.measurement;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
