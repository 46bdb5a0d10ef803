/*
 * Wraps the ImageView cell that EmojiAdapter casts back from itemView when binding.
 */
package com.tormelin.component.emoji;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class EmojiViewHolder extends RecyclerView.ViewHolder {

    public EmojiViewHolder(ImageView emojiView) {
        super(emojiView);
    }
}
