/*
 * Lists text tags as a multi-choice list whose selection is a set of the tag strings themselves,
 * which StringTagViewHolder toggles on click.
 */
package com.tormelin.component.customservice.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;

import java.util.ArrayList;
import java.util.HashSet;

public final class StringTagAdapter extends RecyclerView.Adapter<StringTagViewHolder> {
    /**
     * Keyed by text, not position, so equal strings in items share one selected state and the
     * selection survives reordering.
     */
    public final HashSet<String> selectedSet = new HashSet<>();
    public ArrayList<String> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public StringTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cdc_cs_evaluate_tag_str_item, parent, false);

        return new StringTagViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull StringTagViewHolder holder, int position) {
        String item = items.get(position);
        // Each bind recomputes the selected state from the set, so a recycled row never keeps an
        // earlier row's highlight.
        holder.itemView.setSelected(holder.adapter.selectedSet.contains(item));
        holder.contentView.setText(item);
    }
}
