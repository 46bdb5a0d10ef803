/*
 * Displays playback progress as a line bar and fetches no media of its own. startLoading only
 * starts the broken-creative detector with this element. Progress arrives through
 * onProgressChanged, which hands the values to the LineProgressView that getView returns.
 */
package io.bidmachine.rendering.internal.adform.progress;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.Repository;
import io.bidmachine.rendering.internal.adform.AdElementListener;
import io.bidmachine.rendering.internal.adform.BaseAdElementView;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.internal.view.LineProgressView;
import io.bidmachine.rendering.model.AdElementParams;

public final class ProgressAdElement extends BaseAdElementView {

    /**
     * Created in the constructor and returned by getView; it is the only view this element shows.
     */
    @NonNull
    public final LineProgressView progressView;

    public ProgressAdElement(@NonNull Context context,
                             @NonNull Object id,
                             @NonNull Repository repository,
                             @NonNull AdElementParams adElementParams,
                             @NonNull AdElementListener adElementListener,
                             @NonNull AdEventListener adEventListener,
                             @NonNull BrokenCreativeDetector detector) {
        super(context, id, repository, adElementParams, adElementListener, adEventListener, detector);
        this.progressView = new LineProgressView(context);
    }

    @NonNull
    @Override
    public View getView() {
        return progressView;
    }

    @Override
    public void onProgressChanged(long playedTime, long totalTime, float durationFraction) {
        // All three values are passed through unchanged; no scaling or clamping happens here, so
        // their ranges are whatever the caller supplies.
        progressView.setProgress(playedTime, totalTime, durationFraction);
    }

    @Override
    public void startLoading() {
        // Starting the detector is the only loading step, so this element has nothing here that
        // could report a load error.
        getDetector().start(this);
    }
}
