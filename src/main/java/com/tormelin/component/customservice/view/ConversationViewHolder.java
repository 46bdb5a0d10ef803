/*
 * Binds one conversation row in a list and turns taps on it into actions. The constructor caches
 * the row's child views and wires two click targets. The content group opens a chat screen for the
 * row's thread. The delete view asks the screen's CustomServiceViewModel to delete that thread.
 * Both handlers reach the screen through adapter.listener and read the row's message from
 * adapter.messageList at the holder's current adapter position, so a missing listener or a
 * position with no message leads to no action.
 */
package com.tormelin.component.customservice.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ConversationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared with the static click handlers, which read its listener and messageList at click time
     * rather than at bind time.
     */
    public final ConversationListAdapter adapter;

    public ConversationViewHolder(@NonNull View itemView, ConversationListAdapter adapter) {
        super(itemView);
        this.avatarView = (CircleImageView) itemView.findViewById(R.id.headView);
        this.unreadIconView = itemView.findViewById(R.id.unreadIconView);
        this.nameText = (TextView) itemView.findViewById(R.id.nameView);
        this.latestMsgText = (TextView) itemView.findViewById(R.id.latestMsgView);
        this.timeText = (TextView) itemView.findViewById(R.id.timeView);
        this.adapter = adapter;

        ViewGroup cgView = itemView.findViewById(R.id.contentGroupView);
        // Each listener hands this holder and the clicked view to a static handler, so the
        // handlers keep no state of their own.
        cgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConversationViewHolder.openConversation(ConversationViewHolder.this, view);
            }
        });

        TextView deleteView = itemView.findViewById(R.id.deleteView);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConversationViewHolder.onDeleteClick(ConversationViewHolder.this, view);
            }
        });
    }

    public final CircleImageView avatarView;
    public final View unreadIconView;
    public final TextView nameText;
    public final TextView latestMsgText;
    public final TextView timeText;

    /**
     * Only records the click when there is no listener or no message at the current position.
     */
    @SensorsDataInstrumented
    public static final void openConversation(ConversationViewHolder holder, View it) {
        MessageListHelper host = holder.adapter.listener;
        if (host != null) {
            CustomServiceDbMsg item = null;
            // getAdapterPosition can be -1 while the row is detached; any exception from this
            // lookup is swallowed and item stays null.
            try {
                item = (CustomServiceDbMsg) holder.adapter.messageList.get(holder.getAdapterPosition());
            } catch (Exception ignore) {
            }
            if (item != null) {
                int position = holder.getAdapterPosition();
                // getBeMyMsgType chooses whose profile the chat screen shows. When it is true the
                // to* nickname, avatar and frame fields are used, otherwise the message's own
                // nickname, avatar and frame fields; the thread id is the same in both branches.
                if (item.getBeMyMsgType()) {
                    Context ctx = host.activity;
                    String threadId = item.getThreadId();
                    String toNickname = item.getToNickname();
                    String toHeadUrl = item.getToHeadUrl();
                    String toHeadFrameUrl = item.getToHeadFrameUrl();
                    // The last intent argument is an empty string in both branches.
                    ctx.startActivity(
                            ConversationIntentFactory.createIntent(
                                    ctx, threadId, toNickname, toHeadUrl, toHeadFrameUrl, ""));
                } else {
                    Context ctx = host.activity;
                    String threadId = item.getThreadId();
                    String nickname = item.getNickname();
                    String headUrl = item.getHeadUrl();
                    String headFrameUrl = item.getHeadFrameUrl();
                    ctx.startActivity(
                            ConversationIntentFactory.createIntent(
                                    ctx, threadId, nickname, headUrl, headFrameUrl, ""));
                }
            }
        }
        // Runs for every click, whether or not a screen was opened.
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }

    @SensorsDataInstrumented
    public static final void onDeleteClick(ConversationViewHolder holder, View it) {
        MessageListHelper host = holder.adapter.listener;
        if (host != null) {
            CustomServiceDbMsg item = null;
            try {
                item = (CustomServiceDbMsg) holder.adapter.messageList.get(holder.getAdapterPosition());
            } catch (Exception ignore) {
            }
            if (item != null) {
                int position = holder.getAdapterPosition();
                // getViewModel() on the host activity returns a holder whose getValue() yields the
                // CustomServiceViewModel that receives the deletion.
                CustomServiceViewModel viewModel = (CustomServiceViewModel) host.activity.getViewModel().getValue();
                String threadId = item.getThreadId();
                // Both the thread id and the position read at click time are handed to
                // deleteConversation, which does the actual removal.
                DeleteMsgCoroutineKt.deleteConversation(viewModel, threadId, position);
            }
        }
        // Runs for every click, whether or not a deletion was requested.
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }
}
