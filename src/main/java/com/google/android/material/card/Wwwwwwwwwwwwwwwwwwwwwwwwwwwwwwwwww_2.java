/*
 * Declares a final class with an empty body and no members.
 */
package com.google.android.material.card;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
