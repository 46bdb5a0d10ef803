/*
 * Final class whose body is empty; it declares no fields or methods.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
}
