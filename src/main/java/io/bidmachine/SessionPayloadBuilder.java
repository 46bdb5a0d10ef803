/*
 * Assembles the session part of an ad request: a session ID plus a context of session durations,
 * session count, retention days, per-mediator impression data taken from analytics, and optional
 * iap/iaa flags. buildSession wraps buildSessionContext, which calls buildContextualData and then
 * buildImpressionData for each mediator that has data. addSession sets the result directly on a
 * request token payload, while addSessionExt packs it into an Any and appends it to a user's
 * extension list. Each build step catches every Throwable and returns null, and callers skip null
 * parts, so a failure drops only that part.
 */
package io.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.BoolValue;

import io.bidmachine.analytics.BidMachineAnalytics;
import io.bidmachine.core.TimeManager;
import io.bidmachine.core.Utils;
import io.bidmachine.protobuf.RequestTokenPayload;
import io.bidmachine.protobuf.sdk.ContextualData;
import io.bidmachine.protobuf.sdk.Session;
import io.bidmachine.utils.time.DateUtils;

import java.util.Date;
import java.util.Map;

final class SessionPayloadBuilder {

    public SessionPayloadBuilder() {
    }

    /**
     * The placement is stored as the ad type's name, whereas toPlacementId maps the same type to a
     * number for the analytics lookup.
     */
    public static void applyPlacement(@NonNull ContextualData.Builder builder, @NonNull AdsType adsType) {
        builder.setPlacement(adsType.getName());
    }

    /**
     * Only a Boolean sets the flag; a value such as the string "true" is ignored and iap stays
     * unset.
     */
    public static void applyIap(@NonNull Session.Context.Builder builder, @NonNull Object iap) {
        if (iap instanceof Boolean) {
            builder.setIap(BoolValue.of((Boolean) iap));
        }
    }

    /**
     * Same rule as applyIap: a non-Boolean value leaves iaa unset.
     */
    public static void applyIaa(@NonNull Session.Context.Builder builder, @NonNull Object iaa) {
        if (iaa instanceof Boolean) {
            builder.setIaa(BoolValue.of((Boolean) iaa));
        }
    }

    /**
     * Any non-null value is accepted and stored through toString, so a number 5 becomes "5"; the
     * three appliers below follow the same rule.
     */
    public static void applyImagency(@NonNull ContextualData.ImpressionData.Builder builder, @NonNull Object imagency) {
        builder.setImagency(imagency.toString());
    }

    public static void applyAgency(@NonNull ContextualData.ImpressionData.Builder builder, @NonNull Object agency) {
        builder.setAgency(agency.toString());
    }

    public static void applyImcurl(@NonNull ContextualData.ImpressionData.Builder builder, @NonNull Object imcurl) {
        builder.setImcurl(imcurl.toString());
    }

    public static void applyClcurl(@NonNull ContextualData.ImpressionData.Builder builder, @NonNull Object clcurl) {
        builder.setClcurl(clcurl.toString());
    }

    public void addSession(@NonNull Context context,
                           @NonNull RequestTokenPayload.Builder builder,
                           @NonNull String sessionId,
                           @Nullable AdsType adsType) {
        // A null from buildSession leaves the payload's session unset instead of writing an empty
        // one.
        Session.Builder subTaskBuilder = buildSession(context, sessionId, adsType);
        if (subTaskBuilder != null) {
            builder.setSession(subTaskBuilder);
        }
    }

    public void addSessionExt(@NonNull Context context,
                              @NonNull com.explorestack.protobuf.adcom.Context.User.Builder builder,
                              @NonNull String sessionId,
                              @Nullable AdsType adsType) {
        Session.Builder subTaskBuilder = buildSession(context, sessionId, adsType);
        if (subTaskBuilder != null) {
            // The session is built and wrapped in an Any so it can sit in the user's generic
            // extension list; nothing is added when building failed.
            builder.addExtProto(com.explorestack.protobuf.Any.pack(subTaskBuilder.build()));
        }
    }

    @Nullable
    public final Session.Context.Builder buildSessionContext(@NonNull Context context,
                                                             @Nullable AdsType adsType) {
        try {
            // Retention is DateUtils.daysBetween from the stored first-launch time to
            // TimeManager's current time, both in epoch milliseconds.
            Date firstAppInstallDate = new Date(SessionPrefs.getFirstAppLaunchMs(context));
            SessionManager sessionManager = SessionManager.get();
            Session.Context.Builder builder = Session.Context.newBuilder()
                    .setSessionduration(sessionManager.getSessionDurationSec())
                    .setLastSessionDuration(sessionManager.getLastSessionDurationSec())
                    .setSc(SessionManager.get().getSessionCount())
                    .setRetention(DateUtils.daysBetween(firstAppInstallDate, new Date(TimeManager.currentTimeMillis())));

            // Results are keyed by mediator name; the ad type goes in as its numeric placement ID,
            // so a null type queries with 0.
            Map<String, Map<String, Object>> adapterImpData = BidMachineAnalytics.getImpData(toPlacementId(adsType));
            for (Map.Entry<String, Map<String, Object>> adapterData : adapterImpData.entrySet()) {
                Map<String, Object> adapterImpDataValue = adapterData.getValue();
                // A mediator with an empty map gets no ContextualData entry at all.
                if (!adapterImpDataValue.isEmpty()) {
                    ContextualData.Builder data = buildContextualData(adsType,
                            adapterData.getKey(),
                            adapterImpDataValue);
                    // A null from buildContextualData, caused by a failure while building, is
                    // skipped so the other mediators still get added.
                    Utils.acceptIfNotNull(data, builder::addData);
                }
            }
            // A missing property leaves the field unset; a present one still needs to be a Boolean
            // to be applied.
            Utils.acceptIfNotNull(BidMachineAnalytics.getProperty("iap"),
                    iap -> applyIap(builder, iap));
            Utils.acceptIfNotNull(BidMachineAnalytics.getProperty("iaa"),
                    iaa -> applyIaa(builder, iaa));
            return builder;
        } catch (Throwable error) {
            // Any failure, including one from SessionManager or analytics, drops the whole
            // context; buildSession then returns a session that carries only its ID.
            return null;
        }
    }

    @Nullable
    public final Session.Builder buildSession(@NonNull Context context,
                                              @NonNull String sessionId,
                                              @Nullable AdsType adsType) {
        Session.Builder builder = null;
        try {
            builder = Session.newBuilder().setSessionId(sessionId);
            // A null context is not set, so the session keeps just its ID.
            Utils.acceptIfNotNull(buildSessionContext(context, adsType), builder::setContext);
        } catch (Throwable error) {
            return null;
        }
        return builder;
    }

    @Nullable
    public final ContextualData.Builder buildContextualData(@Nullable AdsType adsType,
                                                            @NonNull String mediatorName,
                                                            @Nullable Map<String, Object> contextData) {
        try {
            ContextualData.Builder builder = ContextualData.newBuilder().setMediatorName(mediatorName);
            // The placement is set only when the ad type is known.
            Utils.acceptIfNotNull(adsType, type -> applyPlacement(builder, type));
            // A null contextData makes data.get throw inside buildImpressionData, whose own catch
            // returns null, so the data field stays unset while the mediator name is kept.
            Utils.acceptIfNotNull(buildImpressionData(contextData), builder::setData);
            return builder;
        } catch (Throwable ignore) {
            return null;
        }
    }

    @Nullable
    public final ContextualData.ImpressionData.Builder buildImpressionData(@NonNull Map<String, Object> data) {
        try {
            ContextualData.ImpressionData.Builder builder = ContextualData.ImpressionData.newBuilder();
            // Numeric fields pass null as the conversion fallback, so when no number results the
            // field stays unset rather than holding a default.
            Utils.acceptIfNotNull(Utils.toLong(data.get("imimd"), null),
                    builder::setImimd);
            Utils.acceptIfNotNull(Utils.toLong(data.get("imd"), null),
                    imd -> builder.setImd(imd));
            Utils.acceptIfNotNull(Utils.toDouble(data.get("imwp"), null),
                    imwp -> builder.setImwp(imwp));
            Utils.acceptIfNotNull(Utils.toDouble(data.get("wp"), null),
                    wp -> builder.setWp(wp));
            // Text fields take any non-null object; each one is set independently, so a map
            // holding only "agency" yields an ImpressionData with just that field.
            Utils.acceptIfNotNull(data.get("imagency"),
                    imagency -> applyImagency(builder, imagency));
            Utils.acceptIfNotNull(data.get("agency"),
                    agency -> applyAgency(builder, agency));
            Utils.acceptIfNotNull(data.get("imcurl"),
                    imcurl -> applyImcurl(builder, imcurl));
            Utils.acceptIfNotNull(data.get("clcurl"),
                    clcurl -> applyClcurl(builder, clcurl));
            return builder;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Feeds the analytics impression-data lookup: Banner 1, Interstitial 2, Rewarded 3, Native 4,
     * while null or any other type gives 0.
     */
    public final int toPlacementId(@Nullable AdsType adsType) {
        if (adsType == null) {
            return 0;
        }
        switch (adsType) {
            case Banner:
                return 1;
            case Interstitial:
                return 2;
            case Rewarded:
                return 3;
            case Native:
                return 4;
            default:
                return 0;
        }
    }

}
