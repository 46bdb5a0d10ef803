/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.material.chip;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
