/*
 * A final class whose body declares no fields or methods.
 */
package com.google.android.material.appbar;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
