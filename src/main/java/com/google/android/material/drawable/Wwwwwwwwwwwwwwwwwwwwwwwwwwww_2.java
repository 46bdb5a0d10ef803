/*
 * A final class whose body declares no fields or methods.
 */
package com.google.android.material.drawable;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
