/*
 * Calls the listener's onValueChange, casting the slider argument to Slider, so a non-Slider
 * object throws ClassCastException.
 */
package com.google.android.material.slider;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Slider.OnChangeListener listener, @NonNull Object slider, float value, boolean fromUser) {
    listener.onValueChange((com.google.android.material.slider.Slider)slider, value, fromUser);
  }
}
