package com.ironsource.adqualitysdk.sdk.internal;

import android.view.MotionEvent;
import android.view.View;

public final class TouchEventTask extends BaseTask {

    public final TouchListenerWrapper owner;
    public final TouchHolder holder;
    public final View view;
    public final MotionEvent event;

    public TouchEventTask(TouchListenerWrapper owner, TouchHolder holder, View view, MotionEvent event) {
        super();
        this.owner = owner;
        this.holder = holder;
        this.view = view;
        this.event = event;
    }

    @Override
    public final void run() {
        owner.delegate.onTouch(holder, view, event);
    }
}
