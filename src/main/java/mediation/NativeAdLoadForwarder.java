/*
 * Receives a Yandex native ad load result and reports it to an AdMob mediation load callback. A
 * failure is converted to an AdMob error. A success is wrapped in a mapper built from the server
 * parameters and passed to onSuccess. The event callback that onSuccess returns is then attached
 * to the ad through AdEventForwarder.
 */
package mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.YandexNativeAdMapper;
import com.yandex.mobile.ads.nativeads.YandexNativeAdMappersFactory;

import errors.AdErrorConverter;

import java.lang.ref.WeakReference;

public final class NativeAdLoadForwarder implements NativeAdLoadListener {
    public final AdErrorConverter errorConverter;
    public final MediationAdLoadCallback loadCallback;
    public final YandexNativeAdMappersFactory mappersFactory;
    public final Bundle serverParameters;
    /**
     * Held weakly so that a pending load does not keep the Context alive, which means it may be
     * cleared before onAdLoaded runs.
     */
    public final WeakReference contextRef;

    public NativeAdLoadForwarder(Context context, MediationAdLoadCallback mediationAdLoadCallback, Bundle serverParameters) {
        YandexNativeAdMappersFactory mappersFactory = new YandexNativeAdMappersFactory(null, null, null, 7, null);
        AdErrorConverter errorConverter = new AdErrorConverter();
        this.loadCallback = mediationAdLoadCallback;
        this.serverParameters = serverParameters;
        this.mappersFactory = mappersFactory;
        this.errorConverter = errorConverter;
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onAdFailedToLoad(AdRequestError yandexError) {
        AdError admobError = errorConverter.convertError(yandexError);
        loadCallback.onFailure(admobError);
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            YandexNativeAdMapper adMapper =
                mappersFactory.createAdMapper(context, nativeAd, serverParameters);
            // When onSuccess returns null, no event listener is attached, so clicks and
            // impressions from this ad are not relayed.
            MediationNativeAdCallback adCallback = (MediationNativeAdCallback) loadCallback.onSuccess(adMapper);
            if (adCallback != null) {
                nativeAd.setNativeAdEventListener(new AdEventForwarder(adCallback));
            }
        } else {
            errorConverter.getClass();
            // If the Context was collected, the loaded ad is dropped and AdMob receives a failure
            // with code 0 and the Yandex SDK's domain.
            AdError error = new AdError(0, "Failed to load ad", "com.yandex.mobile.ads");
            loadCallback.onFailure(error);
        }
    }
}
