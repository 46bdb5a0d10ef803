/*
 * Handles taps on a quick help row. A tap on a tip item first clears its tip flag, redraws that
 * row and passes the item's name to saveQuickHelpTip on the chat view model. Then any item whose
 * name is not blank is sent as a text message. When the adapter has no host or no item is found at
 * the position, the tap is only recorded.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.model.QuickHelpItem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.text.StringsKt;

public final class QuickHelpViewHolder extends RecyclerView.ViewHolder {

    public final QuickHelpAdapter adapter;

    public QuickHelpViewHolder(@NonNull View itemView, QuickHelpAdapter adapter) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.contentView);
        tipIcon = itemView.findViewById(R.id.tipIconView);
        this.adapter = adapter;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QuickHelpViewHolder.onItemClick(QuickHelpViewHolder.this, view);
            }
        });
    }

    public final TextView contentText;
    public final View tipIcon;

    @SensorsDataInstrumented
    public static final void onItemClick(QuickHelpViewHolder holder, View it) {
        ConversationInputHelper host = holder.adapter.host;
        if (host != null) {
            // Read once; it can be -1 while the row is detached, and the guarded lookup below then
            // leaves item null.
            int position = holder.getAdapterPosition();
            // The item is looked up in the activity's quick help adapter
            QuickHelpAdapter quickHelpAdapter = host.activity.quickHelpAdapter;
            QuickHelpItem item = null;
            try {
                item = (QuickHelpItem) quickHelpAdapter.items.get(position);
            } catch (Exception ignore) {
            }
            if (item != null) {
                // The flag is cleared in memory before notifyItemChanged, so the rebind of that
                // row hides the tip icon.
                if (item.isTip()) {
                    item.setTip(false);
                    host.activity.quickHelpAdapter.notifyItemChanged(position);
                    ChatViewModel viewModel = host.activity.viewModel;
                    String name = item.getName();
                    viewModel.saveQuickHelpTip(name);
                }
                ChatViewModel viewModel = host.activity.viewModel;
                String name = item.getName();
                // Names that are empty or only whitespace are not sent, although the tip step
                // above still runs for them.
                if (!StringsKt.isBlank(name)) {
                    viewModel.sendText(name);
                }
            }
        }
        // Runs for every tap, whether or not text was sent.
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }
}
