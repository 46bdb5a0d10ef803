/*
 * Callback receiving the adapter position of the tapped emoji cell.
 */
package com.tormelin.component.emoji;

public interface OnEmojiClickListener {

    void onClick(int emojiIndex);
}
