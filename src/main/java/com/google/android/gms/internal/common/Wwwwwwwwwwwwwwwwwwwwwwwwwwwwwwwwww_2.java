/*
 * Declares a final class with an empty body and no members.
 */
package com.google.android.gms.internal.common;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
