/*
 * Holds a reference to the message list activity and adds no behavior.
 */
package com.tormelin.component.customservice.view;

import androidx.annotation.NonNull;

public final class MessageListHelper {
    public final MessageListActivity activity;

    public MessageListHelper(@NonNull MessageListActivity activity) {
        this.activity = activity;
    }
}
