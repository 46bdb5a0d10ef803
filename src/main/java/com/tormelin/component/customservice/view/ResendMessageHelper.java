/*
 * Holds a reference to the conversation activity and adds no behavior.
 */
package com.tormelin.component.customservice.view;

public final class ResendMessageHelper {
    public final ConversationActivity activity;

    public ResendMessageHelper(ConversationActivity activity) {
        this.activity = activity;
    }
}
