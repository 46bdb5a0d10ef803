/*
 * Declares a final class with an empty body, defining no fields or methods.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
