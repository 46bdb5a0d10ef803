/*
 * Sends tracking pixels as GET requests for ad events. trackEvent picks the path: with an error it
 * hits the Error URLs, coded with the tracked event's action value and the error code; otherwise
 * it hits the event type's own URLs. Each URL list merges the SDK-wide list from SdkInitializer
 * with the tracking object's list, and buildUrl fills the macros in each URL. When a request
 * fails, the TrackingError URLs are sent with the failure's code, with no callback, so failures
 * never cascade further. No state is kept between calls.
 */
package io.bidmachine;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.Logger;
import io.bidmachine.core.NetworkRequest;
import io.bidmachine.tracking.EventData;
import io.bidmachine.tracking.EventTracker;
import io.bidmachine.tracking.TrackEventInfo;
import io.bidmachine.tracking.TrackingObject;
import io.bidmachine.utils.BMError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TrackingEventDispatcher implements EventTracker {

    public TrackingEventDispatcher() {
    }

    @Override
    public void trackEvent(@NonNull TrackingObject trackingObject,
                           @NonNull TrackEventType eventType,
                           @NonNull TrackEventInfo trackEventInfo,
                           @NonNull AdsType adsType,
                           @Nullable BMError error,
                           @Nullable EventData eventData) {
        if (error != null) {
            // On error, eventData is dropped and the code sent is the action value of the event
            // being tracked, not that of Error.
            dispatchError(getUrls(trackingObject, TrackEventType.Error),
                    getUrls(trackingObject, TrackEventType.TrackingError),
                    trackEventInfo,
                    eventType.getActionValue(),
                    error);
        } else {
            sendUrls(getUrls(trackingObject, eventType),
                    getUrls(trackingObject, TrackEventType.TrackingError),
                    trackEventInfo,
                    eventType,
                    eventData);
        }
    }

    public static void sendUrls(@Nullable List<String> urls,
                                @Nullable List<String> errorUrls,
                                @Nullable TrackEventInfo trackEventInfo,
                                @NonNull TrackEventType eventType,
                                @Nullable EventData eventData) {
        if (urls == null) return;
        Logger.logMessage(() -> formatEvent(eventType));
        for (String url : urls) {
            // -1 fills BM_ERROR_REASON because no error applies on this path.
            sendRequest(buildUrl(url, trackEventInfo, eventType.getActionValue(), -1, eventData),
                    new NetworkRequest.Callback<String, BMError>() {
                        @Override
                        public void onSuccess(String data) {
                        }

                        @Override
                        public void onFail(@Nullable BMError error) {
                            // The request may fail without an error object, so a generic one is
                            // made to still report the failure.
                            if (error == null) {
                                error = BMError.create("Failed to track URL");
                            }
                            reportTrackingFail(errorUrls, trackEventInfo, eventType.getActionValue(), error);
                        }
                    });
        }
    }

    public static void sendErrorUrls(@Nullable List<String> urls, @Nullable TrackEventInfo trackEventInfo, int eventCode, @NonNull BMError error) {
        // Non-trackable errors send nothing. These requests carry no callback, so a failure here
        // is not reported again.
        if (urls == null || !error.isTrackable()) return;
        Logger.logMessage(() -> formatTrackingFail(error));
        for (String url : urls) {
            sendRequest(buildUrl(url, trackEventInfo, eventCode, error.getCode(), null), null);
        }
    }

    public static void reportTrackingFail(@Nullable List<String> urls, TrackEventInfo trackEventInfo, int eventCode, @NonNull BMError error) {
        sendErrorUrls(urls, trackEventInfo, eventCode, error);
    }

    public static void dispatchError(@Nullable List<String> urls,
                                     @Nullable List<String> fallbackErrorUrls,
                                     @Nullable TrackEventInfo trackEventInfo,
                                     int eventCode,
                                     @NonNull BMError error) {
        // A non-trackable error sends nothing, not even to the fallback URLs.
        if (urls == null || !error.isTrackable()) return;
        Logger.logMessage(() -> formatErrorEvent(eventCode, error));
        for (String url : urls) {
            sendRequest(buildUrl(url, trackEventInfo, eventCode, error.getCode(), null),
                    new NetworkRequest.Callback<String, BMError>() {
                        @Override
                        public void onSuccess(String data) {
                        }

                        @Override
                        public void onFail(@Nullable BMError error) {
                            if (error == null) {
                                error = BMError.create("Failed to track URL");
                            }
                            // The fallback report uses the action value of Error rather than
                            // eventCode, unlike sendUrls, which passes on the original event's
                            // value.
                            reportTrackingFail(fallbackErrorUrls, trackEventInfo, TrackEventType.Error.getActionValue(), error);
                        }
                    });
        }
    }

    public static String buildUrl(
            @Nullable String url,
            @Nullable TrackEventInfo trackEventInfo,
            int eventCode,
            int errorCode,
            @Nullable EventData eventData) {
        // A null result is skipped by sendRequest, so an empty entry in a URL list is silently
        // ignored.
        if (TextUtils.isEmpty(url)) return null;

        // Event and action code macros both get eventCode. With eventCode 3 and errorCode -1,
        // "a=${BM_EVENT_CODE}&r=${BM_ERROR_REASON}" becomes "a=3&r=-1".
        String result = replaceMacro(url, "BM_EVENT_CODE", eventCode);
        result = replaceMacro(result, "BM_ACTION_CODE", eventCode);
        result = replaceMacro(result, "BM_ERROR_REASON", errorCode);

        if (eventData != null) {
            String auctionSeatId = eventData.getAuctionSeatId();
            if (auctionSeatId != null) {
                result = replaceMacro(result, "AUCTION_SEAT_ID", auctionSeatId);
            }
            Double auctionPrice = eventData.getAuctionPrice();
            if (auctionPrice != null) {
                result = replaceMacro(result, "AUCTION_PRICE", auctionPrice);
            }
        }

        if (trackEventInfo != null) {
            // The fixed macros are replaced before the info's own map, so a map entry with one of
            // these keys finds nothing left to replace.
            result = replaceMacro(result, "BM_ACTION_START", trackEventInfo.getStartTime());
            result = replaceMacro(result, "BM_ACTION_FINISH", trackEventInfo.getFinishTime());
            result = replaceMacros(result, trackEventInfo.getMacros());
        }
        return result;
    }

    // Replaces both the plain and the URL-encoded form of the macro.
    public static String replaceMacro(@NonNull String url, String key, Object value) {
        // The value is turned to text with String.valueOf and inserted as is, not URL-encoded; a
        // Double price of 1.5 becomes "1.5".
        return url.replace("${" + key + "}", String.valueOf(value))
                .replace("%24%7B" + key + "%7D", String.valueOf(value));
    }

    public static String replaceMacros(@NonNull String url, @Nullable Map<String, ?> macros) {
        if (macros == null) return url;
        for (Map.Entry<String, ?> macro : macros.entrySet()) {
            String macroKey = macro.getKey();
            Object macroValue = macro.getValue();
            // Entries with an empty key or a null value are skipped, leaving that macro in the URL
            // unreplaced.
            if (TextUtils.isEmpty(macroKey) || macroValue == null) continue;
            url = replaceMacro(url, macroKey, macroValue);
        }
        return url;
    }

    public static void sendRequest(@Nullable String uri, @Nullable NetworkRequest.Callback<String, BMError> callback) {
        // The callback may be null; the request is then sent with no handling of its outcome.
        if (TextUtils.isEmpty(uri)) return;

        new ApiRequest.Builder<String>()
                .url(uri)
                .setMethod(NetworkRequest.Method.Get)
                .setDataBinder(new ApiRequest.ApiTrackerDataBinder())
                .setCallback(callback)
                .request();
    }

    /**
     * Returns null only when both sources are null. SDK-wide URLs come first, then the tracking
     * object's, with duplicates kept; a new list is built, so neither source list is changed.
     */
    public static List<String> getUrls(TrackingObject trackingObject, TrackEventType eventType) {
        List<String> urls = null;
        List<String> downloadedEvents = SdkInitializer.getInstance().getEventsByType(eventType);
        if (downloadedEvents != null) {
            urls = new ArrayList<>(downloadedEvents);
        }
        List<String> requestTrackingUrls = trackingObject.getTrackingUrls(eventType);
        if (requestTrackingUrls != null) {
            if (urls == null) {
                urls = new ArrayList<>(requestTrackingUrls);
            } else {
                urls.addAll(requestTrackingUrls);
            }
        }
        return urls;
    }

    public static String formatTrackingFail(BMError error) {
        return String.format("Dispatching tracking fail to server - %s", error);
    }

    public static String formatErrorEvent(int eventCode, BMError error) {
        return String.format("Dispatching error event to server - (%s-%s) - %s", eventCode, error.getCode(), error.getMessage());
    }

    public static String formatEvent(TrackEventType eventType) {
        return String.format("Dispatching event to server - %s", eventType);
    }
}
