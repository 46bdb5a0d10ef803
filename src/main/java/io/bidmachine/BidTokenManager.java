/*
 * Builds the request token that a header-bidding integration sends out, and keeps the ad request
 * behind it until a bid response comes back. encodeRequestToken assembles a RequestTokenPayload
 * from app, SDK, device, config and regulation data. attachBidToken adds a freshly built AdRequest
 * as a BidToken, and the payload is then Base64-encoded. Pending tokens live in a shared
 * concurrent map keyed by id, and each has an expiration timer that is started on store and
 * stopped on removal. adRequestFromPayload later reads the token hash from a response payload and
 * takes the matching token out of the map, so a token's request can be claimed only once and only
 * before it expires.
 */
package io.bidmachine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.Any;
import com.explorestack.protobuf.Message;
import com.explorestack.protobuf.StringValue;
import com.explorestack.protobuf.Struct;
import com.explorestack.protobuf.Value;

import io.bidmachine.banner.BannerRequest;
import io.bidmachine.core.Logger;
import io.bidmachine.core.Utils;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.nativead.NativeRequest;
import io.bidmachine.protobuf.RequestTokenPayload;
import io.bidmachine.protobuf.ResponsePayload;
import io.bidmachine.protobuf.TokenConfiguration;
import io.bidmachine.protobuf.headerbidding.HeaderBiddingPlacement;
import io.bidmachine.protobuf.sdk.App;
import io.bidmachine.protobuf.sdk.MaskedSignals;
import io.bidmachine.protobuf.sdk.Placement;
import io.bidmachine.protobuf.sdk.Regs;
import io.bidmachine.protobuf.sdk.SDK;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.tracking.TrackingObject;
import io.bidmachine.utils.BMError;
import io.bidmachine.utils.ProtoUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class BidTokenManager {

    public static final TrackingObject trackingObject = new BidMachineTrackingObject();

    /**
     * Shared store of pending tokens keyed by BidToken id; within this class every removal goes
     * through removeToken, so the token's timer is always stopped.
     */
    public static final Map<String, BidToken> bidTokensById = new ConcurrentHashMap<>();
    /**
     * Per-format token settings, replaced as a whole by updateTokenConfigurations and read through
     * findTokenConfiguration.
     */
    public static final Map<AdFormat, TokenConfiguration> tokenConfigurations = new ConcurrentHashMap<>();

    /**
     * Returns the removed token, or null if no token has that id; stopping expiration here keeps
     * the timer from running on a token that has already been claimed.
     */
    public static BidToken removeToken(String tokenHashValue) {
        BidToken bidToken = bidTokensById.remove(tokenHashValue);
        if (bidToken != null) {
            bidToken.stopExpiration();
        }
        return bidToken;
    }

    /**
     * The token is put in the map before its timer starts, so an expiry that fires at once still
     * finds and removes it.
     */
    public static void storeToken(BidToken bidToken) {
        bidTokensById.put(bidToken.getId(), bidToken);
        bidToken.startExpiration();
    }

    public static void trackGetBidTokenFinish(@NonNull AdsType adsType, @Nullable BMError error) {
        trackingObject.eventFinish(TrackEventType.GetBidToken, adsType, null, error);
    }

    /**
     * Handed to each BidToken; when the token's timer fires, the token is removed from the map and
     * its ad request is destroyed.
     */
    public static class TokenExpirationListener implements ExpirationListener {
        private TokenExpirationListener() {
        }

        @Override
        public void onExpired(Object token) {
            onTokenExpired((BidToken) token);
        }

        public void onTokenExpired(BidToken token) {
            Logger.logDebug("BidTokenManager", () -> bidTokenExpiredMessage(token));
            // Destroys the request only if this call actually removed the token, so a token
            // already claimed by adRequestFromPayload keeps its request for the caller that
            // claimed it.
            if (removeBidToken(token) != null) {
                token.destroyAdRequest();
            }
        }
    }

    /**
     * Clears first, so formats missing from the new list lose their configuration, and a null list
     * leaves none. Entries whose remote type maps to no AdFormat are skipped, and when two entries
     * map to the same format the later one wins.
     */
    public static void updateTokenConfigurations(@Nullable List<TokenConfiguration> tokenConfigurations) {
        BidTokenManager.tokenConfigurations.clear();
        if (tokenConfigurations != null) {
            AdFormat adFormat;
            for (TokenConfiguration configuration : tokenConfigurations) {
                adFormat = AdFormat.byRemoteName(configuration.getType());
                if (adFormat == null) {
                    continue;
                }
                BidTokenManager.tokenConfigurations.put(adFormat, configuration);
            }
        }
    }

    /**
     * Returns null instead of throwing when any step fails; encodeRequestToken turns that null
     * into an error report and an empty string.
     */
    public static RequestTokenPayload buildRequestTokenPayload(Context context, @NonNull AdPlacementConfig adPlacementConfig) {
        try {
            AdFormat adFormat = adPlacementConfig.getAdFormat();
            AdsType adsType = adFormat.getAdsType();

            SdkInitializer sdkInitializer = SdkInitializer.getInstance();
            io.bidmachine.internal.InitRequest initRequest = sdkInitializer.getInitRequest(context);
            io.bidmachine.internal.RequestInfoProvider requestInfoProvider = initRequest.getRequestInfoProvider();

            // This builder is shared: the device params step fills it first, and it is then passed
            // on to RegsDataFiller.
            MaskedSignals.Builder maskedSignalsBuilder = MaskedSignals.newBuilder();
            RequestTokenPayload.Builder payloadBuilder = RequestTokenPayload.newBuilder();

            Placement.Builder placementBuilder = payloadBuilder.getPlacementBuilder();
            placementBuilder.setAdFormat(ProtoUtils.toAdFormatProto(adFormat));
            placementBuilder.setAdType(adsType.getName());
            Utils.ifNotNull(adPlacementConfig.getPlacementId(), placementId -> setPlacementId(placementBuilder, placementId));
            Utils.ifNotNull(adPlacementConfig.getCustomParams(), customParams -> setCustomParams(placementBuilder, customParams));
            App.Builder appBuilder = App.newBuilder();
            sdkInitializer.getAppParams().build(context, appBuilder);
            payloadBuilder.setAppData(appBuilder);
            SDK.Builder sdkBuilder = SDK.newBuilder()
                    .setSdk("BidMachine")
                    .setSdkver("3.7.1");
            io.bidmachine.internal.SdkDataFiller.fill(sdkBuilder);
            payloadBuilder.setPlacementData(sdkBuilder);
            sdkInitializer.getDeviceParams().build(
                    context,
                    payloadBuilder,
                    maskedSignalsBuilder,
                    initRequest.getDeviceInfo(),
                    requestInfoProvider
            );
            sdkInitializer.getSdkConfig().fillSdkConfig(context, payloadBuilder, initRequest.getSessionInfo(), adsType);
            // May store a BidToken in the shared map and write its id into the payload; when no
            // token is produced, the payload carries no hash.
            attachBidToken(context, payloadBuilder, adPlacementConfig);
            Regs.Builder regsBuilder = Regs.newBuilder();
            io.bidmachine.internal.RegsDataFiller.fill(regsBuilder, maskedSignalsBuilder, initRequest);
            payloadBuilder.setRegsData(regsBuilder);

            // Ext is set only when the private extra params contribute at least one field, so an
            // empty struct is never written.
            Struct.Builder extBuilder = Struct.newBuilder();
            Struct privateParams = ExtraParamsManager.get().getPrivateStruct(context);
            if (privateParams != null) {
                extBuilder.putAllFields(privateParams.getFieldsMap());
            }
            if (extBuilder.getFieldsCount() > 0) {
                payloadBuilder.setExt(extBuilder.build());
            }

            return payloadBuilder.build();
        } catch (Throwable t) {
            Logger.logError(t);
            return null;
        }
    }

    public static void setPlacementId(Placement.Builder placementBuilder, String placementId) {
        placementBuilder.setPlacementId(StringValue.of(placementId));
    }

    /**
     * Leaves custom data unset when the params add no fields.
     */
    public static void setCustomParams(Placement.Builder placementBuilder, CustomParams customParams) {
        Struct.Builder customDataBuilder = Struct.newBuilder();
        customParams.fillStructBuilder(customDataBuilder);
        if (customDataBuilder.getFieldsCount() > 0) {
            placementBuilder.setCustomData(customDataBuilder);
        }
    }

    /**
     * Builds an ad request for the placement, collects its placement formats, and merges the
     * header-bidding ad units found in their ext entries. A token is created and stored only when
     * at least one ad unit was found; otherwise nothing is stored and the payload gets no hash.
     */
    public static void attachBidToken(
            Context context,
            RequestTokenPayload.Builder payloadBuilder,
            @NonNull AdPlacementConfig adPlacementConfig
    ) {
        try {
            AdRequest adRequest = createAdRequest(adPlacementConfig);
            if (adRequest != null) {
                NetworkRegistry.registerAndInitializeCoreNetworks(context);
                // Falls back to a default configuration when none is set for this format.
                TokenConfiguration tokenConfiguration = getTokenConfigurationOrDefault(adPlacementConfig.getAdFormat());
                List<Message.Builder> placementFormats = adRequest.collectPlacementFormats(
                        context,
                        tokenConfiguration.getAdNetworksList(),
                        null
                );
                HeaderBiddingPlacement.Builder hbPlacementBuilder = HeaderBiddingPlacement.newBuilder();
                // Only display and video builders have their ext lists checked; builders of any
                // other type are ignored.
                for (Message.Builder placementFormat : placementFormats) {
                    if (placementFormat instanceof com.explorestack.protobuf.adcom.Placement.DisplayPlacement.Builder) {
                        addHeaderBiddingAdUnits(
                                hbPlacementBuilder,
                                ((com.explorestack.protobuf.adcom.Placement.DisplayPlacement.Builder) placementFormat).getExtProtoList()
                        );
                    } else if (placementFormat instanceof com.explorestack.protobuf.adcom.Placement.VideoPlacement.Builder) {
                        addHeaderBiddingAdUnits(
                                hbPlacementBuilder,
                                ((com.explorestack.protobuf.adcom.Placement.VideoPlacement.Builder) placementFormat).getExtProtoList()
                        );
                    }
                }
                if (!hbPlacementBuilder.getAdUnitsList().isEmpty()) {
                    BidToken bidToken = new BidToken(
                            adRequest,
                            tokenConfiguration.getExpirationTime(),
                            new TokenExpirationListener()
                    );
                    // Stored before the hash is written, so the id placed in the payload refers to
                    // an entry already in the map.
                    storeToken(bidToken);
                    payloadBuilder.getPlacementBuilder().setHbPlacement(hbPlacementBuilder);
                    payloadBuilder.setTokenHashValue(bidToken.getId());
                    Logger.logDebug("BidTokenManager", () -> bidTokenIdMessage(bidToken));
                }
            }
        } catch (Throwable t) {
            // Failures are swallowed so the payload can still be built; any token whose id already
            // reached the payload is removed again.
            removeToken(payloadBuilder.getTokenHashValue());
        }
    }

    /**
     * Returns null for any format other than banner, interstitial, rewarded or native, and
     * attachBidToken then creates no token.
     */
    public static AdRequest createAdRequest(@NonNull AdPlacementConfig adPlacementConfig) {
        AdFormat adFormat = adPlacementConfig.getAdFormat();
        AdRequest.AdRequestBuilderImpl builderImpl = null;
        if (adFormat instanceof AdFormat.Banner) {
            builderImpl = new BannerRequest.Builder(adPlacementConfig);
        } else if (adFormat instanceof AdFormat.Interstitial) {
            builderImpl = new InterstitialRequest.Builder(adPlacementConfig);
        } else if (adFormat instanceof AdFormat.Rewarded) {
            builderImpl = new RewardedRequest.Builder(adPlacementConfig);
        } else if (adFormat instanceof AdFormat.Native) {
            builderImpl = new NativeRequest.Builder(adPlacementConfig);
        }
        if (builderImpl == null) {
            return null;
        } else {
            return builderImpl.build();
        }
    }

    /**
     * Entries that fail to unpack as HeaderBiddingPlacement are skipped silently; ad units from
     * all valid entries are appended in order.
     */
    public static void addHeaderBiddingAdUnits(HeaderBiddingPlacement.Builder hbPlacementBuilder,
                                               List<Any> extProtoList) {
        for (Any any : extProtoList) {
            try {
                HeaderBiddingPlacement headerBiddingPlacement = any.unpack(HeaderBiddingPlacement.class);
                hbPlacementBuilder.addAllAdUnits(headerBiddingPlacement.getAdUnitsList());
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * The default sets only an expiration time of 300, so its ad network list is empty.
     */
    public static TokenConfiguration getTokenConfigurationOrDefault(AdFormat adFormat) {
        TokenConfiguration tokenConfiguration = findTokenConfiguration(adFormat);
        if (tokenConfiguration == null) {
            tokenConfiguration = TokenConfiguration.newBuilder()
                    .setExpirationTime(300)
                    .build();
        }
        return tokenConfiguration;
    }

    @Nullable
    public static TokenConfiguration findTokenConfiguration(@Nullable AdFormat adFormat) {
        // A null format yields null instead of reaching the map lookup, since ConcurrentHashMap
        // rejects null keys.
        if (adFormat == null) {
            return null;
        }
        return tokenConfigurations.get(adFormat);
    }

    public static BidToken removeBidToken(BidToken bidToken) {
        return removeToken(bidToken.getId());
    }

    public static void reportGetBidTokenError(@NonNull AdsType adsType, @Nullable BMError error) {
        trackGetBidTokenFinish(adsType, error);
    }

    public static void reportGetBidTokenSuccess(@NonNull AdsType adsType) {
        trackGetBidTokenFinish(adsType, null);
    }

    /**
     * On success it reports GetBidToken finished without error and returns a single-line Base64
     * string, because NO_WRAP adds no line breaks. On any failure it reports an error and returns
     * an empty string.
     */
    public static String encodeRequestToken(Context context, @NonNull AdPlacementConfig adPlacementConfig) {
        AdsType adsType = adPlacementConfig.getAdFormat().getAdsType();
        RequestTokenPayload requestTokenPayload = buildRequestTokenPayload(context, adPlacementConfig);
        if (requestTokenPayload == null) {
            reportGetBidTokenError(adsType, BMError.createError("Failed to create RequestTokenPayload"));
            return "";
        }
        try {
            String requestToken = Base64.encodeToString(requestTokenPayload.toByteArray(), Base64.NO_WRAP);
            reportGetBidTokenSuccess(adsType);
            return requestToken;
        } catch (Exception e) {
            reportGetBidTokenError(adsType, BMError.createErrorWithCause("Failed to encode RequestTokenPayload", e));
            // A token already stored by attachBidToken would otherwise stay in the map until it
            // expires.
            removeToken(requestTokenPayload.getTokenHashValue());
            return "";
        }
    }

    /**
     * Reads the string found under response cache, response, ext and the key tokenHashValue;
     * returns null when the key is absent or any access throws.
     */
    public static String extractTokenHash(ResponsePayload responsePayload) {
        try {
            Value value = responsePayload.getResponseCache().getResponse().getExt().getFieldsMap().get("tokenHashValue");
            if (value == null) {
                return null;
            }
            return value.getStringValue();

        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    public static AdRequest adRequestFromPayload(@Nullable ResponsePayload responsePayload) {
        if (responsePayload == null) {
            return null;
        }
        String tokenHashValue = extractTokenHash(responsePayload);
        Logger.logDebug("BidTokenManager", () -> bidTokenIdFromPayloadMessage(tokenHashValue));
        if (TextUtils.isEmpty(tokenHashValue)) {
            return null;
        }
        BidToken bidToken = removeToken(tokenHashValue);
        if (bidToken == null) {
            Logger.logDebug("BidTokenManager", () -> bidTokenNullMessage(tokenHashValue));
            return null;
        }
        return bidToken.getAdRequest();
    }

    /**
     * These builders are passed to Logger inside lambdas, so each string is formatted only when
     * the logger invokes the lambda.
     */
    public static String bidTokenIdMessage(BidToken bidToken) {
        return String.format("BidTokenId - %s", bidToken.getId());
    }

    public static String bidTokenNullMessage(String tokenHashValue) {
        return String.format("BidToken is null by bidTokenId - %s" , tokenHashValue);
    }

    public static String bidTokenExpiredMessage(BidToken bidToken) {
        return String.format("BidToken expired - %s", bidToken.getId());
    }

    public static String bidTokenIdFromPayloadMessage(String tokenHashValue) {
        return String.format("BidTokenId from bidPayload - %s" , tokenHashValue);
    }

}
