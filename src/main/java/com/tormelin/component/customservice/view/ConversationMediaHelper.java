/*
 * Holds a reference to the conversation activity and adds no behavior of its own.
 */
package com.tormelin.component.customservice.view;

public final class ConversationMediaHelper {
    public final ConversationActivity activity;

    public ConversationMediaHelper(ConversationActivity activity) {
        this.activity = activity;
    }
}
