package com.google.android.material.slider;

import androidx.annotation.NonNull;

/**
 * Holds static forwarders that let a caller with only an Object reach a Slider touch listener.
 */
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
    /** Calls {@link Slider.OnSliderTouchListener#onStartTrackingTouch} with an argument cast to Slider. */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Slider.OnSliderTouchListener listener, @NonNull Object slider) {
        // A non-Slider argument fails here with ClassCastException before the listener runs.
        listener.onStartTrackingTouch((Slider) slider);
    }

    /** Calls {@link Slider.OnSliderTouchListener#onStopTrackingTouch} with an argument cast to Slider. */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Slider.OnSliderTouchListener listener, @NonNull Object slider) {
        listener.onStopTrackingTouch((Slider) slider);
    }
}
