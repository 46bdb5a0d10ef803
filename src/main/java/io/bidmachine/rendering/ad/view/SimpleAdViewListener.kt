/*
 * Gives a no-op default to each AdViewListener callback declared here, so an implementer overrides
 * only the events it needs. These cover the same load, show, action, click, privacy, system
 * component, broken creative, finish, expiry and close events as the full-screen listener.
 */
package io.bidmachine.rendering.ad.view

import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.Error
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

interface SimpleAdViewListener : AdViewListener {
    override fun onAdLoaded(ad: AdView) = Unit

    override fun onAdLoadError(ad: AdView, error: Error) = Unit

    override fun onAdShown(ad: AdView) = Unit

    override fun onAdShowError(ad: AdView, error: Error) = Unit

    /**
     * The error is the nullable util Error, not the model Error used by the load and show
     * callbacks.
     */
    override fun onAdAction(ad: AdView, actionEvent: ActionEvent, error: io.bidmachine.util.Error?) = Unit

    override fun onAdClicked(ad: AdView) = Unit

    override fun onPrivacySheetShown(ad: AdView, privacySheetParams: PrivacySheetParams) = Unit

    override fun onSystemComponentOpened(ad: AdView, systemComponent: SystemComponent?) = Unit

    override fun onBrokenCreativeEvent(ad: AdView, brokenCreativeEvent: BrokenCreativeEvent) = Unit

    override fun onAdFinished(ad: AdView) = Unit

    override fun onAdExpired(ad: AdView) = Unit

    override fun onAdClosed(ad: AdView) = Unit
}
