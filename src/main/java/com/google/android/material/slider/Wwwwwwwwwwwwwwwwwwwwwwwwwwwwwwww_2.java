/*
 * Forwards touch start and stop events to a RangeSlider touch listener, casting the untyped slider
 * argument to RangeSlider before each call.
 */
package com.google.android.material.slider;

import androidx.annotation.NonNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RangeSlider.OnSliderTouchListener listener, @NonNull Object slider) {
        // The cast throws ClassCastException if the object passed in is not a RangeSlider.
        listener.onStartTrackingTouch((RangeSlider) slider);
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(RangeSlider.OnSliderTouchListener listener, @NonNull Object slider) {
        listener.onStopTrackingTouch((RangeSlider) slider);
    }
}
