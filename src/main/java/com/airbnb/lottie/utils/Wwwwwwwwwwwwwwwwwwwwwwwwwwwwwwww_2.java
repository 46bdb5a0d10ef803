/*
 * A final class with no members, so it carries no state or behavior.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
