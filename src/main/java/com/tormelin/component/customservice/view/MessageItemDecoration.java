/*
 * Adds spacing around message rows, giving the first row a wider start offset and only the last
 * row an end offset.
 */
package com.tormelin.component.customservice.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class MessageItemDecoration extends RecyclerView.ItemDecoration {
    public final int horizontalPadding;
    public final int leftPadding;
    public final int verticalPadding;

    /**
     * Each dp value is multiplied by screen density and rounded by adding 0.5 before truncation;
     * at density 2.0, 12dp gives 24px, 10dp gives 20px and 7dp gives 14px.
     */
    public MessageItemDecoration(@NonNull ConversationActivity activity) {
        // dp values converted to pixels
        horizontalPadding = (int) (activity.getResources().getDisplayMetrics().density * 12.0F + 0.5F);
        leftPadding = (int) (activity.getResources().getDisplayMetrics().density * 10.0F + 0.5F);
        verticalPadding = (int) (activity.getResources().getDisplayMetrics().density * 7.0F + 0.5F);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // If the list has no adapter the lookup throws; the error is logged and the offsets stay
        // as the superclass set them.
        try {
            int adapterPosition = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            int i = 0;
            // Left offset is 12dp for the first item and 10dp otherwise; right offset is 12dp only
            // for the last item and 0 otherwise; top and bottom each get 7dp.
            int leftPadding = adapterPosition == 0 ? horizontalPadding : this.leftPadding;
            int rightPadding = adapterPosition == itemCount - 1 ? horizontalPadding : i;
            outRect.set(leftPadding, verticalPadding, rightPadding, verticalPadding);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
