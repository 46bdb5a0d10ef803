/*
 * Shows a circular countdown as an ad element. startCountdown parses a time string into a duration
 * and restarts the timer view, while pause and resume pass through to the timer view. When the
 * timer reports completion, the ad event listener gets onComplete. A separate
 * notifyCountdownFinished call reports the element as shown to the element listener.
 */
package io.bidmachine.rendering.internal.adform.countdown;

import android.content.Context;
import android.view.View;

import io.bidmachine.rendering.Repository;
import io.bidmachine.rendering.internal.Logger2;
import io.bidmachine.rendering.internal.adform.AdElementListener;
import io.bidmachine.rendering.internal.adform.BaseAdElementView;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.internal.view.CircleProgressView;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.utils.Utils;

public final class CountdownAdElement extends BaseAdElementView {

    public final CircleProgressView timerView;

    public CountdownAdElement(Context context,
                              Object adSource,
                              Repository repository,
                              AdElementParams params,
                              AdElementListener listener,
                              AdEventListener eventListener,
                              BrokenCreativeDetector brokenCreativeDetector) {

        super(context, adSource, repository, params, listener, eventListener, brokenCreativeDetector);
        timerView = new CircleProgressView(context);
        // The listener is set once here and forwards timer completion to the event listener's
        // onComplete.
        timerView.setListener(new CountdownTimerListener());
    }

    @Override
    public void prepare() {
        timerView.updateBounds();
    }

    @Override
    public View getView() {
        return timerView;
    }

    @Override
    public void startCountdown(String startTime) {
        // If the string cannot be parsed, only an error is logged and the timer keeps its previous
        // duration and state.
        Integer duration = Utils.parseTime(startTime);
        if (duration == null) {
            Logger2.error("Can't obtain time to start");
            return;
        }
        timerView.setDuration(duration);
        timerView.restart();
    }

    @Override
    public void notifyCountdownFinished() {
        getListener().onShown(this);
    }

    @Override
    public void pause() {
        // The timer is paused before the base class pauses, and resume reverses this order,
        // rescheduling timer updates last.
        timerView.pause();
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        timerView.scheduleUpdate();
    }

    public final class CountdownTimerListener implements CircleProgressView.CompletionListener {
        @Override
        public void onFinished() {
            CountdownAdElement.this.getEventListener().onComplete();
        }
    }

}
