/*
 * Declares a public final class with no declared fields or methods.
 */
package com.applovin.impl;

public final class Wwwwwwwwwwwwwwwwwwww {
}
