/*
 * Declares a final class with no members, offering no state or behavior.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
