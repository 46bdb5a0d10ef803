/*
 * Final class with no members, so it holds no state and does nothing.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
