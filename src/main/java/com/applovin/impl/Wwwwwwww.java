/*
 * Declares a final class with no members, carrying no state or behavior.
 */
package com.applovin.impl;

public final class Wwwwwwww {
}
