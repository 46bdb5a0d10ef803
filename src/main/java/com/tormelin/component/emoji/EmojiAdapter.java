/*
 * Shows a list of drawable resource ids as tappable image cells in a RecyclerView and reports taps
 * by position. Each cell is a bare ImageView wrapped in EmojiViewHolder. Binding sets the cell's
 * image and attaches an EmojiItemClickListener, which reads the adapter's current listener at
 * click time.
 */
package com.tormelin.component.emoji;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<Integer> items = new ArrayList<>();
    public OnEmojiClickListener onClickListener;

    public final void setOnEmojiClickListener(OnEmojiClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        ImageView emojiView = (ImageView) holder.itemView;
        // Width -1 is MATCH_PARENT, so each cell fills the parent's width at a fixed 23dp height.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(23));
        emojiView.setLayoutParams(layoutParams);
        emojiView.setImageResource(items.get(index));
        emojiView.setOnClickListener(new EmojiItemClickListener(this, index));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        ImageView imageView = new ImageView(parent.getContext());
        return new EmojiViewHolder(imageView);
    }

    /**
     * No notify call happens here, so an attached RecyclerView shows the new items only after a
     * notify or rebind.
     */
    public final void setItems(List<Integer> values) {
        this.items.clear();
        this.items.addAll(values);
    }
}
