/*
 * Forwards a tap on one emoji cell to the adapter's OnEmojiClickListener with the cell's bound
 * position, then records the click with the Sensors Data auto-track helper.
 */
package com.tormelin.component.emoji;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class EmojiItemClickListener implements View.OnClickListener {
    public final EmojiAdapter adapter;

    public final int position;

    public EmojiItemClickListener(EmojiAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        // The field is read per click, so a listener set after binding still gets taps; null skips
        // only the callback.
        OnEmojiClickListener listener = adapter.onClickListener;
        if (listener != null) {
            listener.onClick(position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
