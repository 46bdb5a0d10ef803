/*
 * Builds the view object for one ad element from its parameters. The concrete class is chosen by
 * the element type, and each is given the same application context, repository, listeners and
 * broken-creative detector. HTML (Mraid) and video elements also get a measurer, made by combining
 * one measurer per measurer parameter entry into a composite. The other four types get none. A
 * failure while creating one entry's measurer is caught, so it does not stop the element from
 * being built.
 */
package io.bidmachine.rendering.internal.adform;

import android.content.Context;

import io.bidmachine.rendering.Repository;
import io.bidmachine.rendering.internal.adform.countdown.CountdownAdElement;
import io.bidmachine.rendering.internal.adform.html.HtmlAdView;
import io.bidmachine.rendering.internal.adform.image.ImageAdElement;
import io.bidmachine.rendering.internal.adform.label.TextAdElement;
import io.bidmachine.rendering.internal.adform.progress.ProgressAdElement;
import io.bidmachine.rendering.internal.adform.video.VideoAd;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.measurer.CompositeHtmlMeasurer;
import io.bidmachine.rendering.measurer.CompositeVideoMeasurer;
import io.bidmachine.rendering.measurer.HtmlMeasurer;
import io.bidmachine.rendering.measurer.MeasurerFactory;
import io.bidmachine.rendering.measurer.VideoMeasurer;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.AdElementType;
import io.bidmachine.rendering.model.MeasurerParams;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class AdElementFactory {

	public final Repository repository;
	/**
	 * Holds the application context of the context passed in, so the views and measurers built
	 * here get that context rather than the caller's.
	 */
	public final Context context;

	public AdElementFactory(Context context, Repository repository) {
		this.repository = repository;
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns null when the factory is null, there are no params, or no measurer could be created;
	 * otherwise it wraps every created measurer in one composite. For example, three entries where
	 * one call throws and one returns null give a composite of one measurer.
	 */
	public final VideoMeasurer createVideoMeasurer(MeasurerFactory measurerFactory,
												   List<MeasurerParams> paramsList) {
		if (measurerFactory != null && paramsList != null && !paramsList.isEmpty()) {
			List<VideoMeasurer> measurerList = new ArrayList<>();
			for (MeasurerParams params : paramsList) {
				VideoMeasurer measurer = null;
				// Any Throwable from the factory is swallowed, which leaves this entry's measurer
				// null so it is skipped.
				try {
					measurer = measurerFactory.createVideoMeasurer(
							context,
							params.getName(),
							params.getParams()
					);
				} catch (Throwable ignored) {
				}
				if (measurer != null) {
					measurerList.add(measurer);
				}
			}
			return measurerList.isEmpty() ? null : new CompositeVideoMeasurer(measurerList);
		}
		return null;
	}

	/**
	 * Follows the same rules as the video variant, but builds the HTML measurers passed to Mraid
	 * elements.
	 */
	public final HtmlMeasurer createHtmlMeasurer(MeasurerFactory measurerFactory,
												 List<MeasurerParams> paramsList) {
		if (measurerFactory != null && paramsList != null && !paramsList.isEmpty()) {
			List<HtmlMeasurer> measurerList = new ArrayList<>();
			for (MeasurerParams params : paramsList) {
				HtmlMeasurer measurer = null;
				try {
					measurer = measurerFactory.createHtmlMeasurer(
							context,
							params.getName(),
							params.getParams()
					);
				} catch (Throwable ignored) {
				}
				if (measurer != null) {
					measurerList.add(measurer);
				}
			}
			return measurerList.isEmpty() ? null : new CompositeHtmlMeasurer(measurerList);
		}
		return null;
	}

	public final BaseAdElementView createAdElement(
			Object adSource,
			AdElementParams params,
			AdElementListener listener,
			AdEventListener eventListener,
			BrokenCreativeDetector brokenCreativeDetector) {

		AdElementType type = params.getType();
		// A null type makes this switch throw NullPointerException, and a type that none of the
		// six cases handles falls through to the exception below.
		switch (type) {
			case Mraid: {
				return new HtmlAdView(context, adSource, repository, params, listener, eventListener,
						brokenCreativeDetector,
						createHtmlMeasurer(params.getMeasurerFactory(), params.getMeasurerParams()),
						params.getMraidParams());
			}
			case Video: {
				return new VideoAd(context, adSource, repository, params, listener, eventListener,
						brokenCreativeDetector,
						createVideoMeasurer(params.getMeasurerFactory(), params.getMeasurerParams()));
			}
			case Image: {
				return new ImageAdElement(context, adSource, repository, params, listener, eventListener,
						brokenCreativeDetector);
			}
			case Progress: {
				return new ProgressAdElement(context, adSource, repository, params, listener, eventListener,
						brokenCreativeDetector);
			}
			case Label: {
				return new TextAdElement(context, adSource, repository, params, listener, eventListener,
						brokenCreativeDetector);
			}
			case Countdown: {
				return new CountdownAdElement(context, adSource, repository, params, listener, eventListener,
						brokenCreativeDetector);
			}
		}
		throw new NoWhenBranchMatchedException();
	}

}
