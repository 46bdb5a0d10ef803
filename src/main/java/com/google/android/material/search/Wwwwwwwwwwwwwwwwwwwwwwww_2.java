/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.material.search;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {
}
