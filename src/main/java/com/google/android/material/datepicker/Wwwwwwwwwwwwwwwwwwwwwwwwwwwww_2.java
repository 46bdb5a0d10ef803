/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.material.datepicker;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
