/*
 * Declares an empty final class with no fields or methods, so it holds no state and does nothing.
 */
package com.google.android.material.textfield;

public final class Wwwwwwwwwwwwwwwww {
}
