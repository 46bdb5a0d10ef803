// Stand-in for MagicIndicator's ObservableHorizontalScrollView (net.lucode.hackware.magicindicator, the
// app's fork): the navigator's scroll view, which reports scrolling and when scrolling stops.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    private OnScrollListener mListener;
    private final Runnable mStopCheck = () -> {
        if (mListener != null) mListener.onScrollStopped(this);
    };

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mListener == null) return;
        mListener.onScrollChanged(this, x, y, oldx, oldy);
        removeCallbacks(mStopCheck);
        postDelayed(mStopCheck, 100);
    }

    public interface OnScrollListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

        /** No scroll for 100 ms after the last one. */
        void onScrollStopped(ObservableHorizontalScrollView scrollView);
    }
}
