/*
 * Declares a public final class with no declared fields or methods.
 */
package com.applovin.impl.sdk;

public final class Wwwwwww {
}
