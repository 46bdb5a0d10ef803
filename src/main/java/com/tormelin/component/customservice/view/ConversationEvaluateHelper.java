package com.tormelin.component.customservice.view;

/**
 * Keeps a reference to the conversation activity.
 */
public final class ConversationEvaluateHelper {
    public final ConversationActivity activity;

    public ConversationEvaluateHelper(ConversationActivity activity) {
        this.activity = activity;
    }
}
