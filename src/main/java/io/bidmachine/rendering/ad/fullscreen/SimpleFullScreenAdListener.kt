/*
 * Gives a no-op default to each FullScreenAdListener callback declared here, so an implementer
 * overrides only the events it needs. These cover loading, showing, actions, clicks, the privacy
 * sheet, system components, broken creatives, finishing, expiry and closing.
 */
package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.Error
import io.bidmachine.rendering.model.PrivacySheetParams
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.viewabilitytracker.model.ActionEvent

interface SimpleFullScreenAdListener : FullScreenAdListener {

    override fun onAdLoaded(ad: FullScreenAd) = Unit

    override fun onAdLoadError(ad: FullScreenAd, error: Error) = Unit

    override fun onAdShown(ad: FullScreenAd) = Unit

    override fun onAdShowError(ad: FullScreenAd, error: Error) = Unit

    /**
     * The error here is the nullable util Error, a different type from the model Error passed to
     * the load and show error callbacks.
     */
    override fun onAdAction(ad: FullScreenAd, actionEvent: ActionEvent, error: io.bidmachine.util.Error?) = Unit

    override fun onAdClicked(ad: FullScreenAd) = Unit

    override fun onPrivacySheetShown(ad: FullScreenAd, privacySheetParams: PrivacySheetParams) = Unit

    override fun onSystemComponentOpened(ad: FullScreenAd, systemComponent: SystemComponent?) = Unit

    override fun onBrokenCreativeEvent(ad: FullScreenAd, brokenCreativeEvent: BrokenCreativeEvent) = Unit

    override fun onAdFinished(ad: FullScreenAd) = Unit

    override fun onAdExpired(ad: FullScreenAd) = Unit

    override fun onAdClosed(ad: FullScreenAd) = Unit

}
