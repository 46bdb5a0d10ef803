/*
 * Wraps the android.graphics.RenderNode constructor, which exists only from API level 29, to build
 * a named node.
 */
package com.airbnb.lottie.utils;

import android.graphics.RenderNode;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 {
   public static RenderNode Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(String name) {
      return new RenderNode(name);
   }
}
