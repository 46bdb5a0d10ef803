/*
 * Bridges MRAID view callbacks into the rendering layer by sending each one to one of four
 * collaborators. The collaborators are the owning HtmlAdView, the element listener, the event
 * dispatcher and an optional measurer. Failures are split three ways: load failures go to the
 * HtmlAdView as load errors, render failures go to it as plain errors, and playback failures go to
 * the element listener as render errors. Navigation and URL requests both go through openLink, so
 * every link reaches the dispatcher's handleLink. Expand and close requests are granted
 * unconditionally.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.webkit.WebView;

import io.bidmachine.iab.IabError;
import io.bidmachine.iab.mraid.MraidAdView;
import io.bidmachine.iab.mraid.MraidOrientationProperties;
import io.bidmachine.rendering.internal.adform.AdElementListener;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.measurer.HtmlMeasurer;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.model.PrivacySheetParams;

public final class HtmlMraidListener implements MraidAdView.Listener {

    public final HtmlAdView htmlAdCallback;
    public final AdElementListener adElementListener;

    public final AdEventListener eventDispatcher;
    /**
     * May be null; onReady checks it before use, and no other method touches it.
     */
    public final HtmlMeasurer measurer;

    public HtmlMraidListener(HtmlAdView htmlAdCallback,
                             AdElementListener adElementListener,
                             AdEventListener eventDispatcher,
                             HtmlMeasurer measurer) {
        this.htmlAdCallback = htmlAdCallback;
        this.adElementListener = adElementListener;
        this.eventDispatcher = eventDispatcher;
        this.measurer = measurer;
    }

    @Override
    public void onLoadFailed(MraidAdView mraidAdView, IabError iabError) {
        // Only the IabError message is carried over into the new Error; this path reports a load
        // error, unlike the generic error raised for render failures.
        htmlAdCallback.reportLoadError(new Error(iabError.getMessage()));
    }

    @Override
    public void onContentLoaded(MraidAdView mraidAdView, String s) {
    }

    @Override
    public void onReady(MraidAdView mraidAdView, String s, WebView webView, boolean canExpand) {
        // When a measurer is present it receives the WebView before the element listener hears
        // that the element is shown.
        if (measurer != null) {
            measurer.onViewReady(webView);
        }
        // The element listener learns of display here, at ready time, while the dispatcher's
        // onAdShown is sent separately from onViewShown.
        adElementListener.onShown(htmlAdCallback);
    }

    @Override
    public void onViewShown(MraidAdView mraidAdView) {
        eventDispatcher.onAdShown();
    }

    @Override
    public void onRenderFailed(MraidAdView mraidAdView, IabError iabError) {
        htmlAdCallback.reportError(new Error(iabError.getMessage()));
    }

    @Override
    public void onVisibilityChanged(MraidAdView mraidAdView, boolean isViewable) {
        // The MRAID viewability flag is forwarded as the media state.
        eventDispatcher.onMediaState(isViewable);
    }

    @Override
    public void onOrientationChanged(MraidAdView mraidAdView, MraidOrientationProperties mraidOrientationProperties) {
    }

    @Override
    public void onPlaybackFailed(MraidAdView mraidAdView, IabError iabError) {
        // Playback failures bypass the HtmlAdView and go straight to the element listener as
        // render errors for it.
        adElementListener.onRenderError(htmlAdCallback, new Error(iabError.getMessage()));
    }

    @Override
    public boolean allowExpand(MraidAdView mraidAdView, WebView webView, MraidOrientationProperties mraidOrientationProperties, boolean b) {
        // Every expand request is granted, whatever the orientation properties or flag say.
        return true;
    }

    @Override
    public boolean allowClose(MraidAdView mraidAdView) {
        return true;
    }

    @Override
    public void onNavigate(MraidAdView mraidAdView, String url) {
        // Navigation and URL requests share openLink, so they produce the same handleLink event.
        openLink(mraidAdView, url);
    }

    @Override
    public void onUrlRequested(MraidAdView mraidAdView, String url) {
        openLink(mraidAdView, url);
    }

    @Override
    public void openLink(MraidAdView mraidAdView, String url) {
        eventDispatcher.handleLink(url);
    }

    @Override
    public void onPrivacySheetOpened(MraidAdView mraidAdView, PrivacySheetParams privacySheetParams) {
    }

    @Override
    public void onCloseRequested(MraidAdView mraidAdView) {
        // Close is granted by allowClose, and the request itself is forwarded to the dispatcher.
        eventDispatcher.onClose();
    }

    @Override
    public void onExpandStarted(MraidAdView mraidAdView) {
    }

    @Override
    public void onExpandEnded(MraidAdView mraidAdView) {
    }
}
