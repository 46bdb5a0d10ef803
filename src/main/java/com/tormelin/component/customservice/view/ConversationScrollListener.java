/*
 * Requests older messages when the conversation list is scrolled to its top.
 */
package com.tormelin.component.customservice.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ConversationScrollListener extends RecyclerView.OnScrollListener {
    public final ConversationActivity activity;

    public ConversationScrollListener(ConversationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Paging only starts once at least 20 messages are loaded and the activity has not marked
        // the history as exhausted.
        int length = activity.messageAdapter.messages.size();
        if (length < 20) {
            return;
        }
        if (activity.historyExhausted) {
            return;
        }
        // canScrollVertically(-1) is false when the list cannot move further up, meaning the top
        // has been reached; loadMessages(true) is requested then.
        if (!recyclerView.canScrollVertically(-1)) {
            activity.viewModel.loadMessages(true);
        }
    }
}
