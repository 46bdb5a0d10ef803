/*
 * Renders a system note row that shows only the message title.
 */
package com.tormelin.component.customservice.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class SystemNoteViewHolder extends BaseMessageViewHolder {
    public final TextView titleView;

    public SystemNoteViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.titleView);
    }

    @Override
    public void bind(@NotNull CustomServiceDbMsg msg) {
        // A null, empty or whitespace-only title hides the view and clears its text, so a recycled
        // row shows no earlier title; any other title is shown as is.
        if (msg.getMsg().getTitle() == null || StringsKt.isBlank(msg.getMsg().getTitle())) {
            titleView.setVisibility(View.GONE);
            titleView.setText("");
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(msg.getMsg().getTitle());
        }
    }
}
