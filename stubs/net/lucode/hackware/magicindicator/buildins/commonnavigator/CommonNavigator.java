// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator): a row of tab titles
// from a CommonNavigatorAdapter, with the adapter's indicator under them, that follows the pager and
// scrolls the current tab into view (or, in adjust mode, shares the width out evenly).
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.app.ereader.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private ObservableHorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<View> mTitles = new ArrayList<>();
    private OnInitListener mOnInitListener;
    private ObservableHorizontalScrollView.OnScrollListener mOnScrollListener;
    private int mCurrentIndex;
    private int mScrollPosition;
    private float mScrollOffset;
    private int mScrollState;
    private boolean mAttached;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The library's adapter has notifyDataSetChanged, which rebuilds the tabs. This stub's adapter
     * has no such call, so a new tab count shows only when init runs again: from setAdapter with a
     * different adapter, or from a new attach.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) return;
        mAdapter = adapter;
        if (mAttached) init();
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    /** true: all titles share the width evenly and nothing scrolls. */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setOnInitListener(OnInitListener listener) {
        mOnInitListener = listener;
    }

    public void setOnScrollListener(ObservableHorizontalScrollView.OnScrollListener listener) {
        mOnScrollListener = listener;
        if (mScrollView != null) mScrollView.setOnScrollListener(listener);
    }

    public void onAttachToMagicIndicator() {
        mAttached = true;
        init();
    }

    private void init() {
        removeAllViews();
        mTitles.clear();
        Context context = getContext();
        mScrollView = new ObservableHorizontalScrollView(context);
        mScrollView.setId(R.id.scroll_view);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setFillViewport(true);
        mScrollView.setOnScrollListener(mOnScrollListener);
        FrameLayout content = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setId(R.id.title_container);
        content.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = null;
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View title = (View) mAdapter.getTitleView(context, i);
                // Each title gets weight 1 in adjust mode, where the library uses the adapter's
                // getTitleWeight.
                mTitleContainer.addView(title, mAdjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mTitles.add(title);
            }
            mIndicator = mAdapter.getIndicator(context);
            if (mIndicator instanceof View) {
                // Drawn under the titles.
                content.addView((View) mIndicator, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // The indicator gets the title views themselves, where the library gives it
            // PositionData taken from the titles' bounds after layout.
            if (mIndicator != null) mIndicator.onPositionDataProvide(mTitles);
        }
        if (mCurrentIndex >= mTitles.size()) mCurrentIndex = Math.max(0, mTitles.size() - 1);
        dispatchSelected(mCurrentIndex);
        dispatchScrolled(mCurrentIndex, 0f);
        if (mOnInitListener != null) mOnInitListener.onInit();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        dispatchScrolled(position, positionOffset);
    }

    public void onPageSelected(int position) {
        mCurrentIndex = position;
        dispatchSelected(position);
        // A page set without a swipe sends no scroll events: show it as fully selected now.
        if (mScrollState == 0) dispatchScrolled(position, 0f);
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    private void dispatchSelected(int position) {
        int count = mTitles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitles.get(i);
            if (i == position) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
    }

    /** Title position leaves by offset while the next one enters by offset; all others are fully left. */
    private void dispatchScrolled(int position, float offset) {
        mScrollPosition = position;
        mScrollOffset = offset;
        int count = mTitles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitles.get(i);
            // The direction flag is always true here, where the library works out left or right
            // from how the offset moves.
            if (i == position) title.onLeave(i, count, offset, true);
            else if (i == position + 1) title.onEnter(i, count, offset, true);
            else title.onLeave(i, count, 1f, true);
        }
        if (mIndicator != null) mIndicator.onPageScrolled(position, offset, 0);
        scrollToCurrent(position, offset);
    }

    /** Keeps the spot between the current title and the next one in the middle of the strip. */
    private void scrollToCurrent(int position, float offset) {
        if (mAdjustMode || mScrollView == null || position < 0 || position >= mTitles.size()) return;
        View current = mTitles.get(position);
        float center = (current.getLeft() + current.getRight()) / 2f;
        if (position + 1 < mTitles.size()) {
            View next = mTitles.get(position + 1);
            center += ((next.getLeft() + next.getRight()) / 2f - center) * offset;
        }
        // This jumps straight to the spot and always centers it, where the library can scroll
        // smoothly and places the spot by a settable pivot, which defaults to half the width.
        mScrollView.scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Title bounds are known only now.
        if (changed && !mTitles.isEmpty()) dispatchScrolled(mScrollPosition, mScrollOffset);
    }

    public interface OnInitListener {
        void onInit();
    }
}
