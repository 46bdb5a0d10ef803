/*
 * Row holder for a text tag that flips the tag's membership in the adapter's selected set on
 * click.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class StringTagViewHolder extends RecyclerView.ViewHolder {
    public final TextView contentView;
    public final StringTagAdapter adapter;

    public StringTagViewHolder(@NonNull View itemView, StringTagAdapter adapter) {
        super(itemView);
        contentView = itemView.findViewById(R.id.contentView);
        this.adapter = adapter;
        itemView.setOnClickListener(this::onTagClick);
    }

    @SensorsDataInstrumented
    private void onTagClick(View view) {
        // The tag is looked up by adapter position at click time; clicking the same tag twice adds
        // it and then removes it, leaving the set as before.
        String str = adapter.items.get(getAdapterPosition());
        if (adapter.selectedSet.contains(str)) {
            adapter.selectedSet.remove(str);
        } else {
            adapter.selectedSet.add(str);
        }
        // Rebinding every row repaints the highlights, and the Sensors Data call then records the
        // click.
        this.adapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
