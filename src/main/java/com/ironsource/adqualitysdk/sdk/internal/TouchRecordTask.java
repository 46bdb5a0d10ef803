package com.ironsource.adqualitysdk.sdk.internal;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Calendar;

public final class TouchRecordTask extends BaseTask {
    public final MotionEvent motionEvent;
    public final TouchState touchState;

    public TouchRecordTask(TouchState touchState, MotionEvent motionEvent) {
        this.touchState = touchState;
        this.motionEvent = motionEvent;
    }

    @Override
    public final void run() {
        try {
            int rawX = Math.round(this.motionEvent.getRawX());
            int rawY = Math.round(this.motionEvent.getRawY());
            String logTag = DeviceUtils2.LOG_TAG;
            // touches outside the configured bounds are only logged
            if (rawX < 0 || rawY < 0
                    || rawX > JsonUtils2.getJsonObject(DeviceUtils2.getConfigKey(), false).optInt(DeviceUtils2.maxXKey)
                    || rawY > JsonUtils2.getJsonObject(DeviceUtils2.getConfigKey(), false).optInt(DeviceUtils2.maxYKey)) {
                SdkLogger.logDebug(StringFog.decrypt("", ""), StringFog.decrypt("", "") + rawX + StringFog.decrypt("", "") + rawY + StringFog.decrypt("", ""));
                return;
            }
            String configTag = ConfigConstants.configTag;
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            TouchState touchCoordinates = this.touchState;
            TouchSample touchSample = new TouchSample(rawX, rawY, timeInMillis, elapsedRealtime);
            synchronized (touchCoordinates) {
                touchCoordinates.lastSample = touchSample;
            }
        } catch (Throwable 
              e) {
            ErrorReporter2.reportError(StringFog.decrypt("", ""), StringFog.decrypt("", ""), e, false);
        }
    }
}
