package com.ironsource.adqualitysdk.sdk.internal;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListenerWrapper implements TouchListener {

    public final TouchListener delegate;

    public TouchListenerWrapper(TouchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean onTouch(final TouchHolder holder, final View v, final MotionEvent event) {
        TaskRunner.post(new TouchEventTask(this, holder, v, event));
        // The touch is never consumed here
        return false;
    }
}
