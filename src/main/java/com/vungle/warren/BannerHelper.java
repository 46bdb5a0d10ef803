/*
 * Loads banner ads, checks whether a banner can be shown, and builds the VungleBanner view for a
 * placement. loadBanner checks that the SDK is ready and that the request's size is a banner size,
 * then hands off to Vungle.loadAdInternal. getBanner runs its checks on the background executor,
 * and one of them is canPlayBanner, which itself blocks on the API executor. getBanner then waits
 * up to the Settings timeout for an answer before it creates the banner with a computed refresh
 * time. Failures reach the listener through reportPlaybackError or reportLoadError, and both of
 * these also log through VungleLogger.
 */
package com.vungle.warren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vungle.warren.AdConfig.AdSize;
import com.vungle.warren.error.VungleException;
import com.vungle.warren.model.Advertisement;
import com.vungle.warren.model.Placement;
import com.vungle.warren.model.admarkup.AdMarkup;
import com.vungle.warren.persistence.Repository;
import com.vungle.warren.utility.AdMarkupUtils;
import com.vungle.warren.utility.Executors;
import com.vungle.warren.utility.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class BannerHelper {
    /**
     * Constant returned by getTag.
     */
    public static final String TAG;

    static {
        TAG = "Wwwwwwwwwwwwwwwwwwwwwwwwwwwww";
    }

    /**
     * Wraps the numeric code in a VungleException and notifies the listener only when one is
     * given, but always logs the error.
     */
    public static void reportPlaybackError(@NonNull String placementId, @Nullable PlayListener playListener, int errorCode) {
        VungleException vungleException = new VungleException(errorCode);
        if (playListener != null) {
            playListener.onError(placementId, vungleException);
        }
        VungleLogger.error("Banners#onPlaybackError", "Banner play error: " + vungleException.getLocalizedMessage());
    }

    /**
     * Same shape as reportPlaybackError, but reports to a load listener.
     */
    public static void reportLoadError(@NonNull String placementId, @Nullable LoadListener loadListener, int errorCode) {
        VungleException vungleException = new VungleException(errorCode);
        if (loadListener != null) {
            loadListener.onError(placementId, vungleException);
        }
        VungleLogger.error("Banners#onLoadError", "Banner load error: " + vungleException.getLocalizedMessage());
    }

    /**
     * Fails with code 9 when there is no app context or the SDK is not initialized, and with code
     * 30 for a non-banner size; otherwise loading is delegated.
     */
    public static void loadBanner(@NonNull final String placementId, @Nullable String adMarkup, @NonNull BannerAdRequest bannerRequest, @Nullable LoadListener bannerLoadListener) {
        VungleLogger.debug("Banners#loadBanner", "loadBanner API call invoked");
        if (Vungle.appContext() == null || !Vungle.isInitialized()) {
            reportLoadError(placementId, bannerLoadListener, 9);
            return;
        }
        // The size is checked on the AdConfig built from the request, because that config is what
        // gets passed on to the loader.
        AdConfig adConfig = new AdConfig(bannerRequest);
        if (!AdSize.isBannerAdSize(adConfig.getAdSize())) {
            reportLoadError(placementId, bannerLoadListener, 30);
        } else {
            Vungle.loadAdInternal(placementId, adMarkup, adConfig, bannerLoadListener);
        }
    }

    /**
     * Same path as loadBanner, with no ad markup.
     */
    public static void loadBannerWithoutPlacement(@NonNull String placementId, @NonNull BannerAdRequest bannerRequest, @Nullable LoadListener bannerLoadListener) {
        loadBanner(placementId, null, bannerRequest, bannerLoadListener);
    }

    /**
     * Returns null on every failure, and the failure has been reported by then; a banner is built
     * only when the background check answers true within the timeout.
     */
    @Nullable
    public static VungleBanner getBanner(@NonNull final String placementId, @Nullable final String adMarkup, @NonNull final BannerAdRequest bannerRequest, @Nullable PlayListener playListener) {
        VungleLogger.debug("VungleBanner#getBanner", "getBanner call invoked");
        final Context appContext = Vungle.appContext();
        if (appContext == null) {
            reportPlaybackError(placementId, playListener, 9);
            return null;
        }
        final AdSize adSize = bannerRequest.getAdSize();
        final ServiceLocator serviceLocator = ServiceLocator.getInstance(appContext);
        final Executors executors = serviceLocator.getService(Executors.class);
        Settings settings = serviceLocator.getService(Settings.class);
        // Read on the calling thread and used only at the end, where an enabled setting forces the
        // refresh time to zero.
        SdkSettings sdkSettings = ServiceLocator.getInstance(appContext).getService(RuntimeValues.class).settings.get();
        // Errors found inside the background task go through this helper, which is built with the
        // job executor, while errors found on the calling thread go straight to playListener.
        final BannerPlayAdHelper bannerPlayAdHelper = new BannerPlayAdHelper(executors.getJobExecutor(), playListener);
        // The pair holds whether the banner can play, then the loaded placement, which is null
        // when the lookup failed.
        Future future = executors.getBackgroundExecutor().submit(new Callable<Pair<Boolean, Placement>>() {
            @Override
            public Pair<Boolean, Placement> call() throws Exception {
                if (!Vungle.isInitialized()) {
                    BannerHelper.getTag();
                    reportPlaybackError(placementId, bannerPlayAdHelper, 9);
                    return new Pair<>(false, null);
                } else if (TextUtils.isEmpty(placementId)) {
                    reportPlaybackError(placementId, bannerPlayAdHelper, 13);
                    return new Pair<>(false, null);
                } else {
                    // Blocks the background thread until the repository load completes.
                    Placement placement = (Placement) serviceLocator.getService(Repository.class).load(placementId, Placement.class).get();
                    if (placement == null) {
                        reportPlaybackError(placementId, bannerPlayAdHelper, 13);
                        return new Pair<>(false, null);
                    } else if (!AdConfig.AdSize.isBannerAdSize(adSize)) {
                        reportPlaybackError(placementId, bannerPlayAdHelper, 30);
                        return new Pair<>(false, placement);
                    } else if (!canPlayBanner(placementId, adMarkup, adSize)) {
                        reportPlaybackError(placementId, bannerPlayAdHelper, 10);
                        return new Pair<>(false, placement);
                    } else {
                        return new Pair<>(true, placement);
                    }
                }
            }
        });
        // Blocks the caller for at most the configured timeout in milliseconds.
        Pair pair = (Pair) new FutureUtils.FutureResult<>(future).get(settings.getTimeout(), TimeUnit.MILLISECONDS);
        // A null pair means the task gave no answer, so code 13 is reported here to the raw
        // listener.
        if (pair == null) {
            reportPlaybackError(placementId, playListener, 13);
            return null;
        } else if (!((Boolean) pair.first).booleanValue()) {
            return null;
        } else {
            // MREC banners never refresh; for any other banner size, a placement refresh count of
            // 30 gives 30, unless sdkSettings is enabled, which resets it to 0.
            int refreshTime = adSize != AdSize.VUNGLE_MREC ? ((Placement) pair.second).getPlacementRefreshCount() : 0;
            if (sdkSettings != null && sdkSettings.isEnabled()) {
                refreshTime = 0;
            }
            return new VungleBanner(appContext, placementId, adMarkup, refreshTime, bannerRequest, bannerPlayAdHelper);
        }
    }


    /**
     * Cheap checks run on the calling thread first, and the repository checks then run on the API
     * executor. Anything other than a TRUE answer within the timeout, including null, gives false.
     */
    public static boolean canPlayBanner(@NonNull final String placementId, @Nullable String adMarkup, @NonNull final AdSize adSize) {
        if (!AdSize.isBannerAdSize(adSize)) {
            return false;
        }
        final Context appContext = Vungle.appContext();
        if (appContext == null) {
            return false;
        }
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        final AdMarkup markup = AdMarkupUtils.parse(adMarkup);
        // A null markup is allowed and leaves the event id null, but markup that is given and
        // fails to parse rejects the banner.
        if (adMarkup != null && markup == null) {
            return false;
        }
        ServiceLocator serviceLocator = ServiceLocator.getInstance(appContext);
        final Executors executors = serviceLocator.getService(Executors.class);
        Settings settings = serviceLocator.getService(Settings.class);
        FutureUtils.FutureResult futureResult = new FutureUtils.FutureResult<>(executors.getApiExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!Vungle.isInitialized()) {
                    BannerHelper.getTag();
                    return Boolean.FALSE;
                }
                Repository repository = ServiceLocator.getInstance(appContext).getService(Repository.class);
                String eventId = null;
                if (markup != null) {
                    eventId = markup.getEventId();
                }
                Placement placement = (Placement) repository.load(placementId, Placement.class).get();
                if (placement == null) {
                    return Boolean.FALSE;
                }
                // An incentivized placement can only play through markup that carries an event id.
                if (placement.isIncentivized() && eventId == null) {
                    return Boolean.FALSE;
                }
                // Looks up the ad by placement and event id, so the same placement can give a
                // different ad for different markup.
                Advertisement advertisement = (Advertisement) repository.findAdvertisement(placementId, eventId).get();
                if (advertisement == null) {
                    return Boolean.FALSE;
                }
                AdSize placementSize = placement.getAdSize();
                AdSize advertisementSize = advertisement.getHeaderBidding().getAdSize();
                // An MREC request may use a placement and ad that both have the default size
                boolean isDefaultMrec = adSize == AdSize.VUNGLE_MREC && AdSize.isDefaultAdSize(placementSize) && AdSize.isDefaultAdSize(advertisementSize) && placement.getType() == 3;
                // The check passes in three cases: when the placement is incentivized and all
                // three sizes are non-MREC banner sizes, when the default MREC case holds, or when
                // the requested size equals both the placement size and the ad size. For example,
                // a non-incentivized request for size A, with a placement of size A and an ad of
                // size B, returns false.
                if ((!placement.isIncentivized() || !AdSize.isNonMrecBannerAdSize(placementSize) || !AdSize.isNonMrecBannerAdSize(advertisementSize) || !AdSize.isNonMrecBannerAdSize(adSize)) && !isDefaultMrec && (adSize != placementSize || adSize != advertisementSize)) {
                    return Boolean.FALSE;
                }
                // Once the sizes match, the final answer comes from Vungle.canPlayAd for this ad.
                return Vungle.canPlayAd(advertisement);
            }
        }));
        // Comparing with Boolean.TRUE.equals turns a null or missing result into false.
        return Boolean.TRUE.equals(futureResult.get(settings.getTimeout(), TimeUnit.MILLISECONDS));
    }

    /**
     * Public entry point that reports through the same path as reportPlaybackError.
     */
    public static void dispatchPlaybackError(String placementId, PlayListener playListener, int errorCode) {
        reportPlaybackError(placementId, playListener, errorCode);
    }

    public static String getTag() {
        return TAG;
    }

}
