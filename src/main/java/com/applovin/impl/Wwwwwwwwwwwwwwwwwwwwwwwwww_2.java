/*
 * Final class with an empty body, so it offers no operations or data.
 */
package com.applovin.impl;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
