/*
 * Keeps content children plus up to three inflated state views in one frame and shows only those
 * of the current state. The constructor inflates the loading, empty and error layouts into
 * stateViews and reads the starting state. Each added child and each setViewState call then goes
 * through showIfCurrent. That method makes a state view visible only when it matches the state,
 * and other children visible only in CONTENT.
 */
package com.tormelin.ereader.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.ereader.core.R;

/**
 * Shows either its content (the children given in the layout) or the view for loading, empty or
 * error, inflated from msv_loadingView, msv_emptyView and msv_errorView.
 */
public class MultiStateView extends FrameLayout {
    public enum ViewState { CONTENT, LOADING, EMPTY, ERROR }

    /** The view of each state but CONTENT, by ordinal; null where the layout gives none. */
    private final View[] stateViews = new View[ViewState.values().length];
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        // Slot 0 stays 0 so the layouts line up with ViewState ordinals, since CONTENT has no
        // inflated view.
        int[] layouts = {0, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0),
                a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0),
                a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0)};
        // msv_viewState is used as an ordinal: 2 gives EMPTY, and a value outside 0 to 3 throws.
        viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        a.recycle();
        for (int i = 1; i < layouts.length; i++) {
            if (layouts[i] != 0) {
                stateViews[i] = LayoutInflater.from(context).inflate(layouts[i], this, false);
                addView(stateViews[i]);
            }
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) showIfCurrent(getChildAt(i));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        showIfCurrent(child);
    }

    private void showIfCurrent(View child) {
        boolean isStateView = false;
        // Compared by identity over every slot; null slots never match a real child.
        for (View v : stateViews) isStateView |= v == child;
        boolean shown = isStateView ? stateViews[viewState.ordinal()] == child : viewState == ViewState.CONTENT;
        child.setVisibility(shown ? VISIBLE : GONE);
    }
}
