/*
 * Passes a value change to a RangeSlider.OnChangeListener, casting the untyped slider to
 * RangeSlider and passing value and fromUser unchanged.
 */
package com.google.android.material.slider;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RangeSlider.OnChangeListener callback, @NonNull Object slider, float value, boolean fromUser) {
    callback.onValueChange((RangeSlider) slider, value, fromUser);
  }
}
