/*
 * Declares an empty final class that stores nothing and performs no work.
 */
package com.applovin.impl;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
