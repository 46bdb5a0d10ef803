/*
 * Declares a final class with an empty body and no members.
 */
package com.google.android.material.internal;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
