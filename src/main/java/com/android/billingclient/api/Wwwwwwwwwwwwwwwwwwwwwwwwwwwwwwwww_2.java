/*
 * Empty final class: it declares no fields, constructors or methods at all.
 */
package com.android.billingclient.api;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
