/*
 * Static helpers pass start and stop touch events to a RangeSlider.OnSliderTouchListener, first
 * casting the untyped slider argument to RangeSlider.
 */
package com.google.android.material.slider;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RangeSlider.OnSliderTouchListener callback, @NonNull Object slider) {
    // The cast throws ClassCastException if the object is not a RangeSlider.
    callback.onStartTrackingTouch((RangeSlider) slider);
  }

  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RangeSlider.OnSliderTouchListener callback, @NonNull Object slider) {
    callback.onStopTrackingTouch((RangeSlider) slider);
  }
}
