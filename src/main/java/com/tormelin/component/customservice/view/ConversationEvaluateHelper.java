/*
 * Lets views in the conversation list cast an up or down vote on a message by forwarding it to the
 * conversation activity's view model.
 */
package com.tormelin.component.customservice.view;

public final class ConversationEvaluateHelper {
    public final ConversationActivity activity;

    public ConversationEvaluateHelper(ConversationActivity activity) {
        this.activity = activity;
    }

    public final void submitVote(com.tormelin.component.customservice.db.CustomServiceDbMsg msg, boolean upvote) {
        activity.viewModel.submitVote(msg, upvote);
    }
}
