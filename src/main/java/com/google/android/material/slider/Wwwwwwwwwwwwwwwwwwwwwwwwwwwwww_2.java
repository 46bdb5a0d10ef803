/*
 * Static helpers pass start and stop touch events to a Slider.OnSliderTouchListener, first casting
 * the untyped slider argument to Slider.
 */
package com.google.android.material.slider;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Slider.OnSliderTouchListener callback, @NonNull Object slider) {
    // The cast throws ClassCastException if the object is not a Slider.
    callback.onStartTrackingTouch((Slider) slider);
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Slider.OnSliderTouchListener callback, @NonNull Object slider) {
    callback.onStopTrackingTouch((Slider) slider);
  }
}
