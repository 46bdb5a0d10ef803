/*
 * Declares a public final class with no declared fields or methods.
 */
package com.applovin.shadow.okio;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
