/*
 * Holds a reference to the conversation activity and adds no behavior of its own.
 */
package com.tormelin.component.customservice.view;

public final class ConversationInputHelper {
    public final ConversationActivity activity;

    public ConversationInputHelper(ConversationActivity activity) {
        this.activity = activity;
    }
}
