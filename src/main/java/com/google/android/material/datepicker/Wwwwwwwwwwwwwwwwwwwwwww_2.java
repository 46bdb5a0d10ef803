/*
 * Declares a final class with an empty body and no members.
 */
package com.google.android.material.datepicker;

public final class Wwwwwwwwwwwwwwwwwwwwwww_2 {
}
