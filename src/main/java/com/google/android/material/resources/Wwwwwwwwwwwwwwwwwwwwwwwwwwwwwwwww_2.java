/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.google.android.material.resources;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
