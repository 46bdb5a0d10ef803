/*
 * Reports when an AppBarLayout becomes fully expanded, fully collapsed or sits in between, based
 * on its vertical offset. The last reported state is stored in the state field. onStateChanged is
 * called only when that state changes, not on every offset callback.
 */
package com.tormelin.ereader.widget;

import com.google.android.material.appbar.AppBarLayout;

// AppBarLayout 状态变化监听
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, // 展开
        COLLAPSED, // 折叠
        IDLE // 中间状态
    }

    /**
     * Starts as IDLE, so a first callback at a mid-scroll offset reports nothing, while one at
     * offset 0 reports EXPANDED.
     */
    public State state = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    /**
     * Called at most once per transition, before the state field is updated, so the field still
     * holds the previous state during the call.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

}
