/*
 * Enables the send button only while the input field holds text.
 */
package com.tormelin.component.customservice.view;

import android.text.Editable;
import android.text.TextWatcher;

public final class ConversationTextWatcher implements TextWatcher {
    public final ConversationActivity activity;

    public ConversationTextWatcher(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any character counts, including spaces, so a single blank enables sending; clearing the
        // field disables the button again.
        activity.sendView.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
