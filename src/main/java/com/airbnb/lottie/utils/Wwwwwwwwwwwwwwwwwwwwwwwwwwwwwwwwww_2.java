/*
 * Creates and returns a new android.graphics.RenderNode labelled with the given name.
 */
package com.airbnb.lottie.utils;

import android.graphics.RenderNode;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static RenderNode Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(String name) {
        return new RenderNode(name);
    }
}
