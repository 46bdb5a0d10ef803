/*
 * Declares a final class with an empty body and no declared members.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
