/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.material.drawable;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
