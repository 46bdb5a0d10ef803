/*
 * A final class whose body declares no fields or methods.
 */
package com.google.android.material.snackbar;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
