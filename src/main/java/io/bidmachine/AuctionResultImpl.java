/*
 * Turns a winning seat bid, its ad and an optional ad extension into an immutable AuctionResult.
 * The constructor copies plain fields from the bid, seat and ad, then derives the domain array,
 * custom params, header-bidding client params (read through the ads type) and the creative format.
 * Both maps are always fresh HashMaps, never null, even when their source is absent.
 */
package io.bidmachine;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.adcom.Ad;
import com.explorestack.protobuf.openrtb.Response;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.protobuf.AdExtension;
import io.bidmachine.protobuf.headerbidding.HeaderBiddingAd;

import java.util.HashMap;
import java.util.Map;

final class AuctionResultImpl implements AuctionResult {

    public final String id;
    public final String demandSource;
    public final double price;
    public final String deal;
    public final String creativeId;
    public final String cid;
    /**
     * Null, not an empty array, when the ad lists no domains.
     */
    public final String[] adomain;
    public final @Nullable CreativeFormat creativeFormat;
    public final String networkKey;
    public final Map<String, String> headerBiddingParams;
    public final Map<String, Object> customParams;

    public AuctionResultImpl(
            @NonNull AdsType<?, ?> adsType,
            @NonNull Response.Seatbid seatbid,
            @NonNull Response.Seatbid.Bid bid,
            @NonNull Ad ad,
            @NonNull NetworkAdapter adapter,
            @Nullable AdExtension adExtension) {
        this.id = bid.getId();
        this.demandSource = seatbid.getSeat();
        this.price = bid.getPrice();
        this.deal = bid.getDeal();
        this.creativeId = ad.getId();
        this.cid = bid.getCid();
        if (ad.getAdomainCount() > 0) {
            this.adomain = ad.getAdomainList_2().toArray(new String[0]);
        } else {
            this.adomain = null;
        }
        this.customParams = buildCustomParams(adExtension);

        this.networkKey = adapter.getKey();
        // The ads type decides how header-bidding data is read from the ad; a null result yields
        // an empty map.
        this.headerBiddingParams = buildHeaderBiddingParams(adsType.obtainHeaderBiddingAd(ad));
        this.creativeFormat = creativeFormatOf(ad);
    }

    /**
     * Display is checked before video, and within display a banner or non-empty markup wins over
     * native: a display ad with markup and a native part gives Banner. A display ad with neither
     * gives null without looking at video.
     */
    @Nullable
    public static CreativeFormat creativeFormatOf(@NonNull Ad ad) {
        if (ad.hasDisplay()) {
            Ad.Display display = ad.getDisplay();
            if (display.hasBanner() || !TextUtils.isEmpty(display.getAdm())) {
                return CreativeFormat.Banner;
            } else if (display.hasNative()) {
                return CreativeFormat.Native;
            }
        } else if (ad.hasVideo()) {
            return CreativeFormat.Video;
        }
        return null;
    }

    @NonNull
    public Map<String, String> buildHeaderBiddingParams(@Nullable HeaderBiddingAd headerBiddingAd) {
        Map<String, String> result = new HashMap<>();
        if (headerBiddingAd != null) {
            Map<String, String> clientParamsMap = headerBiddingAd.getClientParamsMap();
            if (clientParamsMap != null) {
                result.putAll(clientParamsMap);
            }
        }
        return result;
    }

    @NonNull
    public final Map<String, Object> buildCustomParams(@Nullable AdExtension adExtension) {
        Map<String, Object> result = new HashMap<>();
        if (adExtension != null) {
            // Any exception while reading the extension is ignored, leaving an empty or partly
            // filled map.
            try {
                result.putAll(adExtension.getCustomParamsMap());
            } catch (Exception ignored) { }
        }
        return result;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public String getDeal() {
        return deal;
    }

    @Override
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    @Override
    public CreativeFormat getCreativeFormat() {
        return creativeFormat;
    }

    /**
     * Never null in practice, as the constructor always builds this map.
     */
    @Nullable
    @Override
    public Map<String, String> getClientParams() {
        return headerBiddingParams;
    }

    @Nullable
    @Override
    public String getNetworkKey() {
        return networkKey;
    }

    @NonNull
    @Override
    public String toString() {
        return "id=" + id + ", demandSource=" + demandSource + ", price=" + price + ", creativeId=" + creativeId + ", cid=" + cid;
    }
}
