/*
 * Relays Yandex native ad click and impression events to an AdMob mediation callback.
 */
package mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;

public final class AdEventForwarder implements NativeAdEventListener {
    public final MediationNativeAdCallback callback;

    public AdEventForwarder(MediationNativeAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClicked() {
        // A click is reported as three AdMob events, in this order: click, opened, left
        // application.
        callback.reportAdClicked();
        callback.onAdOpened();
        callback.onAdLeftApplication();
    }

    @Override
    public void onImpression(ImpressionData impressionData) {
        callback.reportAdImpression();
    }
}
