package com.google.android.material.datepicker;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.internal.ViewUtils;

/**
 * Helper class to sync focus between text fields and the keyboard.
 */
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    /**
     * A null array or a null element throws NullPointerException. Every field must be non-null.
     */
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(@NonNull final EditText... texts) {
        // With no fields there is nothing to focus, so no listener is installed and nothing is
        // posted.
        if (texts.length == 0) {
            return;
        }

        // Hides the keyboard once none of the fields has focus.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            // Moving focus from one field to another keeps the keyboard open. It is hidden only
            // when no field holds focus.
            for (EditText other : texts) {
                if (other.hasFocus()) {
                    return;
                }
            }
            ViewUtils.hideKeyboard(v, false);
        };

        // Share the listener across all fields, then focus the first one.
        for (EditText editText : texts) {
            // Each call replaces any focus listener already set on the field.
            editText.setOnFocusChangeListener(focusListener);
        }

        final View firstText = texts[0];
        // The request runs from the view's message queue 100 ms later, not during this call.
        firstText.postDelayed(() ->
                ViewUtils.requestFocusAndShowKeyboard(firstText, false), 100L);
    }
}
