/*
 * Declares an empty final class with no fields or methods, so it holds no state and does nothing.
 */
package com.unity3d.services.ads.video;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
