/*
 * A final class with no members; it holds no fields and defines no methods.
 */
package com.applovin.impl;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
