/*
 * Declares a final class with no members, storing no data and doing nothing.
 */
package com.android.billingclient.api;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
