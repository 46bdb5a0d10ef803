/*
 * Declares an empty final class with no fields or methods, so it holds no state and does nothing.
 */
package com.unity3d.ads.core.data.datasource;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
