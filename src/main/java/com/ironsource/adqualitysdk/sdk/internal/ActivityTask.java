package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;

public final class ActivityTask extends BaseTask {
    public final Activity activity;
    public final DialogState owner;

    public ActivityTask(DialogState dialogState, Activity activity) {
        this.owner = dialogState;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.owner.dismissed = true;
        if (this.owner.dismissListener != null) {
            this.owner.dismissListener.onDismiss(this.activity);
        }
    }
}
