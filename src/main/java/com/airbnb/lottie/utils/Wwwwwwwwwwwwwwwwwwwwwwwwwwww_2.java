/*
 * An empty final class that stores nothing and defines no operations.
 */
package com.airbnb.lottie.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
