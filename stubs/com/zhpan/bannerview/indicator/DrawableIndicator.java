// Stand-in for BannerViewPager's DrawableIndicator (com.zhpan.bannerview): a row of page dots drawn with
// one drawable for the other pages and another for the current page.
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class DrawableIndicator extends View {
    public static class IndicatorOptions {
        /** The number of dots. */
        public int pageSize;
    }

    public final IndicatorOptions mIndicatorOptions = new IndicatorOptions();
    private Drawable mNormal;
    private Drawable mSelected;
    private int mGap;
    private int mNormalWidth = -1, mNormalHeight = -1, mCheckedWidth = -1, mCheckedHeight = -1;
    private int mCurrentPosition;

    public DrawableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorGap(int gap) {
        mGap = gap;
        requestLayout();
    }

    public void setIndicatorDrawable(int normalDrawable, int checkedDrawable) {
        mNormal = ContextCompat.getDrawable(getContext(), normalDrawable);
        mSelected = ContextCompat.getDrawable(getContext(), checkedDrawable);
        requestLayout();
    }

    /** Dot sizes in px; without them the drawables' own sizes are used. */
    public void setIndicatorSize(int normalWidth, int normalHeight, int checkedWidth, int checkedHeight) {
        mNormalWidth = normalWidth;
        mNormalHeight = normalHeight;
        mCheckedWidth = checkedWidth;
        mCheckedHeight = checkedHeight;
        requestLayout();
    }

    /** Redraws after mIndicatorOptions.pageSize changed. */
    public void notifyDataChanged() {
        if (mCurrentPosition >= mIndicatorOptions.pageSize) mCurrentPosition = 0;
        requestLayout();
        invalidate();
    }

    /** Follows the pager; the dot count is the pager's page count now. */
    public void setupWithViewPager(ViewPager2 viewPager) {
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        mIndicatorOptions.pageSize = adapter == null ? 0 : adapter.getItemCount();
        mCurrentPosition = viewPager.getCurrentItem();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                DrawableIndicator.this.onPageSelected(position);
            }
        });
        notifyDataChanged();
    }

    /**
     * Scroll offsets and scroll states are dropped, and setupWithViewPager forwards only page
     * selection, where the library's indicator views receive all three pager callbacks.
     */
    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    private int size(int set, Drawable drawable, boolean width) {
        if (set >= 0) return set;
        if (drawable == null) return 0;
        return Math.max(0, width ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mIndicatorOptions.pageSize;
        int width = count <= 0 ? 0 : size(mCheckedWidth, mSelected, true)
                + (count - 1) * (size(mNormalWidth, mNormal, true) + mGap);
        int height = Math.max(size(mNormalHeight, mNormal, false), size(mCheckedHeight, mSelected, false));
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft();
        for (int i = 0; i < mIndicatorOptions.pageSize; i++) {
            boolean current = i == mCurrentPosition;
            Drawable drawable = current ? mSelected : mNormal;
            int w = current ? size(mCheckedWidth, mSelected, true) : size(mNormalWidth, mNormal, true);
            int h = current ? size(mCheckedHeight, mSelected, false) : size(mNormalHeight, mNormal, false);
            if (drawable != null) {
                int top = getPaddingTop() + (height - h) / 2;
                drawable.setBounds(left, top, left + w, top + h);
                drawable.draw(canvas);
            }
            left += w + mGap;
        }
    }
}
