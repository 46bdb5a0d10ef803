/*
 * Lists quick help entries as rows that show a name and, only for entries flagged as tips, a tip
 * icon. Each view holder it creates keeps a reference to this adapter, so its click handler can
 * reach host. host is assigned from outside and may be null.
 */
package com.tormelin.component.customservice.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.model.QuickHelpItem;

import java.util.ArrayList;

public final class QuickHelpAdapter extends RecyclerView.Adapter {

    public ConversationInputHelper host;

    /**
     * Raw list of QuickHelpItem; bind casts each entry, so every position passed in must be a
     * valid index here.
     */
    public ArrayList items = new ArrayList<>();

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuickHelpViewHolder h = (QuickHelpViewHolder) holder;
        QuickHelpItem item = (QuickHelpItem) this.items.get(position);
        h.contentText.setText(item.getName());
        if (item.isTip()) {
            h.tipIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE is set explicitly because a recycled row may still show the icon from an
            // earlier tip item.
            h.tipIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cdc_cs_quick_help_list_item, parent, false);
        return new QuickHelpViewHolder(view, this);
    }
}
