/*
 * Shows evaluation options as a single-choice list, each row showing a name and an icon picked by
 * the option's type. The selected row index lives in the adapter and is updated by
 * EvaluateTagViewHolder on click.
 */
package com.tormelin.component.customservice.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.model.PullMsgContentEvaluate;

import java.util.ArrayList;

public final class EvaluateTagAdapter extends RecyclerView.Adapter<EvaluateTagViewHolder> {
    public EvaluateClickListener listener;
    /**
     * Index of the selected row, where -1 means nothing is selected; the view holder writes it and
     * binding compares against it.
     */
    public int selectedIndex = -1;
    public ArrayList<PullMsgContentEvaluate> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public EvaluateTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cdc_cs_evaluate_tag_item, parent, false);

        return new EvaluateTagViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull EvaluateTagViewHolder holder, int position) {
        PullMsgContentEvaluate item = items.get(position);
        // The holder's adapter is this adapter, so the row is marked selected only when its
        // position equals selectedIndex.
        holder.itemView.setSelected(holder.getAdapterPosition() == holder.adapter.selectedIndex);
        holder.contentView.setText(item.getName());
        // Types 1, 2 and 3 map to the delighted, satisfied and disappointed icons respectively;
        // other types set no icon here.
        switch (item.getType()) {
            case 3:
                holder.iconView.setImageResource(R.drawable.cdc_cs_evaluate_disappointed_icon);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.cdc_cs_evaluate_satisfied_icon);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.cdc_cs_evaluate_delighted_icon);
                break;
        }
    }
}
