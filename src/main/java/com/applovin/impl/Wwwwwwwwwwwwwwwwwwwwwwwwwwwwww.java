/*
 * Declares a final class with an empty body and no declared members.
 */
package com.applovin.impl;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
}
