/*
 * Row holder for an evaluation option: a click makes the row the adapter's single selection,
 * reports the option's type to the adapter's listener and redraws the list.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.model.PullMsgContentEvaluate;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class EvaluateTagViewHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView contentView;
    public final EvaluateTagAdapter adapter;

    public EvaluateTagViewHolder(@NonNull View itemView, EvaluateTagAdapter adapter) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iconView);
        contentView = itemView.findViewById(R.id.contentView);
        this.adapter = adapter;
        // The click handler reads the position at click time rather than at construction, so it
        // follows the row as holders are rebound.
        itemView.setOnClickListener(this::onTagClick);
    }

    @SensorsDataInstrumented
    private void onTagClick(View view) {
        // Selection is recorded before the redraw so rebinding highlights the new row and clears
        // the old one; the listener is optional and the selection changes even without it.
        this.adapter.selectedIndex = getAdapterPosition();
        EvaluateClickListener listener = adapter.listener;
        if (listener != null) {
            PullMsgContentEvaluate evaluate = adapter.items.get(getAdapterPosition());
            listener.onItemClick(evaluate.getType());
        }
        adapter.notifyDataSetChanged();
        // Passes the click on to the Sensors Data analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
