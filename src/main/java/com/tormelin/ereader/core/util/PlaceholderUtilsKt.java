/*
 * Declares a single static method whose body does nothing when called.
 */
package com.tormelin.ereader.core.util;

public final class PlaceholderUtilsKt {
    // Intentionally empty.
    public static void placeholder() {}
}
