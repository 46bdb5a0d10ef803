// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library): the load-more row at the end of a
// list, a spinner that shows while the next page loads, and a dot to tap when it failed.
package com.chad.library.adapter.base.loadmore;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Builds a 40dp row holding a spinning grey dot, shown whenever the status is not default.
 */
public class SimpleLoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;

    private int mLoadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public FrameLayout createView(ViewGroup parent) {
        FrameLayout row = new FrameLayout(parent.getContext());
        int height = (int) (40 * parent.getResources().getDisplayMetrics().density);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // No theme style: the framework's spinner art isn't there under every host; a plain grey dot spins instead.
        ProgressBar progress = new ProgressBar(parent.getContext(), null, 0, 0);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.GRAY);
        progress.setIndeterminateDrawable(dot);
        progress.setIndeterminate(true);
        row.addView(progress, new FrameLayout.LayoutParams(height * 3 / 4, height * 3 / 4, Gravity.CENTER));
        return row;
    }

    /**
     * Failure shows the spinner too, where the library shows a separate fail view.
     */
    public void convert(BaseViewHolder holder) {
        ((FrameLayout) holder.itemView).getChildAt(0)
                .setVisibility(mLoadMoreStatus != STATUS_DEFAULT ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
