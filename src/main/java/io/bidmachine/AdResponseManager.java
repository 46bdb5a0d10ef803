package io.bidmachine;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.Logger;
import io.bidmachine.internal.PricesProvider;
import io.bidmachine.protobuf.AdCachePlacementControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton class used to manage the storage and retrieval of ad responses.
 */
class AdResponseManager implements PricesProvider {

    private static final String TAG = "AdResponseManager";

    /**
     * Keyed by ad type name, with AdCachePlacementControl values; see getPlacementControl.
     */
    private static final Map placementControls = new ConcurrentHashMap();

    private static volatile AdResponseManager instance;

    private final Object lock = new Object();
    private final List<AdResponse> responses = new ArrayList<>();

    public AdResponseManager() {
    }

    /**
     * Returns a string message for storing an ad response.
     *
     * @param adResponse - ad response.
     * @return - a string message for storing an ad response.
     */
    private static String storeMessage(@NonNull AdResponse adResponse) {
        return String.format("store - %s", adResponse);
    }

    /**
     * Returns a string message for removing an ad response.
     *
     * @param adResponse - ad response.
     * @return - a string message for removing an ad response.
     */
    private static String removeMessage(@NonNull AdResponse adResponse) {
        return String.format("remove - %s", adResponse);
    }

    /**
     * Returns a string message for receiving an ad response.
     *
     * @param adResponse - ad response.
     * @return - a string message for receiving an ad response.
     */
    private static String receiveMessage(@NonNull AdResponse adResponse) {
        return String.format("receive - %s", adResponse);
    }

    @SuppressWarnings("ConstantConditions")
    public static void setPlacementControls(@Nullable Map newPlacementControls) {
        // Cleared before filling, so a null map leaves no controls and every type falls back to
        // the defaults of 8 and 2. A reader between the clear and the putAll also sees the
        // defaults.
        placementControls.clear();
        if (newPlacementControls == null) {
            return;
        }
        placementControls.putAll(newPlacementControls);
    }

    /**
     * Returns the singleton instance of the AdResponseManager.
     *
     * @return instance of the AdResponseManager.
     */
    @NonNull
    public static AdResponseManager getInstance() {
        // Double-checked locking; instance is volatile, so a second thread never sees a partly
        // built object.
        AdResponseManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AdResponseManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdResponseManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Stores an ad response.
     *
     * @param newResponse - an ad response.
     */
    public void storeResponse(@NonNull AdResponse newResponse) {
        if (!newResponse.canCache()) {
            return;
        }

        Logger.log(TAG, () -> storeMessage(newResponse));
        synchronized (lock) {
            AdRequestParameters newResponseParameters = newResponse.getAdRequestParameters();
            AdResponse cachedResponse = null;
            AdResponse busyResponse = null;
            int equalsResponseCount = 0;
            int busyCount = 0;

            // Among matching entries, cachedResponse becomes the cheapest Idle one, which is the
            // eviction candidate. busyResponse becomes the first Busy one in list order.
            for (AdResponse response : responses) {
                if (!newResponseParameters.isParametersMatched(response.getAdRequestParameters())) {
                    continue;
                }

                equalsResponseCount++;
                if (response.getStatus() == AdStatus.Idle) {
                    if (cachedResponse == null || cachedResponse.getPrice() > response.getPrice()) {
                        cachedResponse = response;
                    }
                } else if (response.getStatus() == AdStatus.Busy) {
                    busyCount++;
                    if (busyResponse == null) {
                        busyResponse = response;
                    }
                }
            }

            // A new Busy response at the retain limit demotes the earliest Busy entry to Idle,
            // which may then be evicted. Example: with a retain count of 2 and two Busy matches, a
            // third Busy arrival turns the first one Idle.
            if (newResponse.getStatus() == AdStatus.Busy
                    && busyResponse != null
                    && busyCount >= getMaxRetainCount(newResponseParameters)) {
                busyResponse.setStatus(AdStatus.Idle);
                if (cachedResponse == null || cachedResponse.getPrice() > busyResponse.getPrice()) {
                    cachedResponse = busyResponse;
                }
            }

            // The cap applies only when an Idle or demoted candidate exists; if all matches are
            // Busy, the new response is added past the limit. Example: with a size of 8, 8 matches
            // and the cheapest Idle at 0.5, a new 0.7 replaces it and a new 0.4 is dropped.
            // Because the test is negated, a NaN price on either side also drops the new response.
            if (equalsResponseCount >= getMaxCacheSize(newResponseParameters) && cachedResponse != null) {
                if (!(newResponse.getPrice() >= cachedResponse.getPrice())) {
                    return;
                }

                cachedResponse.notifyExpired(true);
                responses.remove(cachedResponse);
            }
            responses.add(newResponse);
        }
    }

    /**
     * Retrieves a cached ad response.
     *
     * @param requestParameters - parameters for ad request
     * @return a cached ad response
     */
    @Nullable
    public AdResponse takeCachedResponse(@NonNull AdRequestParameters requestParameters) {
        synchronized (lock) {
            AdResponse bestResponse = null;
            AdResponse busyResponse = null;
            int maxRetainCount = getMaxRetainCount(requestParameters);
            int busyCount = 0;

            for (AdResponse response : responses) {
                // Shown responses are never handed out again.
                if (response.wasShown() || !requestParameters.isParametersMatched(response.getAdRequestParameters())) {
                    continue;
                }
                if (response.getStatus() == AdStatus.Idle) {
                    // The strict comparison keeps the earlier of equally priced Idle entries.
                    if (bestResponse == null || response.getPrice() > bestResponse.getPrice()) {
                        bestResponse = response;
                    }
                } else if (response.getStatus() == AdStatus.Busy) {
                    busyCount++;
                    if (busyResponse == null) {
                        busyResponse = response;
                    }
                    // Once Busy matches reach the retain limit, the earliest Busy one is
                    // reclaimed: its requests are expired, it is made Idle, and it wins over an
                    // Idle entry of equal or lower price.
                    if (busyCount >= maxRetainCount) {
                        busyResponse.expireAdRequests(null);
                        busyResponse.clearAdRequestList();
                        busyResponse.setStatus(AdStatus.Idle);
                        if (bestResponse == null || busyResponse.getPrice() >= bestResponse.getPrice()) {
                            bestResponse = busyResponse;
                        }
                    }
                }
            }

            // A response below the price floor is not returned, but a Busy entry reclaimed above
            // stays Idle.
            if (bestResponse == null || !requestParameters.isPricePassedByPriceFloor(bestResponse.getPrice())) {
                return null;
            }

            bestResponse.setCached(true);
            bestResponse.setStatus(AdStatus.Busy);
            AdResponse receivedResponse = bestResponse;
            Logger.log(TAG, () -> receiveMessage(receivedResponse));

            // Moved to the end, so it is the last Busy entry chosen for reclaim here and in
            // storeResponse.
            responses.remove(bestResponse);
            responses.add(bestResponse);

            return bestResponse;
        }
    }

    /**
     * Removes a given ad response.
     *
     * @param bidResponse - ad response to be removed.
     */
    public void removeResponse(@NonNull AdResponse bidResponse) {
        Logger.log(TAG, () -> removeMessage(bidResponse));
        // The cached flag is reset even when the response is not in the list.
        bidResponse.setCached(false);
        synchronized (lock) {
            responses.remove(bidResponse);
        }
    }

    /**
     * Retrieves the highest-priced idle responses that match the given request parameters,
     * limited by the maximum retain count.
     *
     * @param requestParameters - parameters of the request.
     * @return idle responses that match the request parameters, sorted by price in descending order.
     */
    @NonNull
    public List<AdResponse> getIdleResponses(@NonNull AdRequestParameters requestParameters) {
        List<AdResponse> result;
        synchronized (lock) {
            result = new ArrayList<>();
            for (AdResponse response : this.responses) {
                if (response.getStatus() != AdStatus.Idle
                        || !requestParameters.isParametersMatched(response.getAdRequestParameters())) {
                    continue;
                }
                result.add(response);
            }
            if (result.isEmpty()) {
                return result;
            }

            Collections.sort(result, new Comparator<AdResponse>() {
                public int compareByPriceDesc(AdResponse o1, AdResponse o2) {
                    return -Double.compare(o1.getPrice(), o2.getPrice());
                }

                @Override
                public int compare(AdResponse o1, AdResponse o2) {
                    return compareByPriceDesc(o1, o2);
                }
            });
            // Keeps at most the retain count, highest prices first. The sublist is a view of this
            // local list, not of responses.
            int maxCount = Math.min(getMaxRetainCount(requestParameters), result.size());
            result = result.subList(0, maxCount);
        }
        return result;
    }

    /**
     * Returns the maximum ad response count for given request parameters.
     *
     * @param requestParameters - parameters of the request.
     * @return maximum response count for the given request parameters.
     */
    public int getMaxCacheSize(@NonNull AdRequestParameters requestParameters) {
        AdCachePlacementControl control = getPlacementControl(requestParameters);
        int cacheSize = control != null ? control.getMaxCacheSize() : 0;
        // A missing control or a nonpositive value gives the default of 8.
        return cacheSize > 0 ? cacheSize : 8;
    }

    /**
     * Returns the maximum number of retained responses for given request parameters.
     *
     * @param requestParameters - parameters of the request.
     * @return maximum number of retained responses for the given request parameters.
     */
    public int getMaxRetainCount(@NonNull AdRequestParameters requestParameters) {
        AdCachePlacementControl control = getPlacementControl(requestParameters);
        int cacheSize = control != null ? control.getMaxRetainCount() : 0;
        // A missing control or a nonpositive value gives the default of 2.
        return cacheSize > 0 ? cacheSize : 2;
    }

    /**
     * Returns the ad cache placement control for the given request parameters.
     *
     * @param requestParameters - parameters of the request.
     * @return ad cache placement control for the given request parameters.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    @Nullable
    public final AdCachePlacementControl getPlacementControl(@NonNull AdRequestParameters requestParameters) {
        return (AdCachePlacementControl) placementControls.get(requestParameters.getAdsType().getName());
    }

    /**
     * Checks if the given ad response is stored in the cache.
     *
     * @param adResponse - ad response to be checked.
     * @return true if the ad response is in the cache, false otherwise.
     */
    public boolean containsResponse(@NonNull AdResponse adResponse) {
        boolean responsePresent;
        synchronized (lock) {
            responsePresent = responses.contains(adResponse);
        }
        return responsePresent;
    }

    @Nullable
    @Override
    public final List<Pair<Double, String>> getPricesAndIds(@NonNull AdRequestParameters requestParameters) {
        List<Pair<Double, String>> result;
        synchronized (lock) {
            result = new ArrayList<>();
            for (AdResponse response : responses) {
                if (!requestParameters.isParametersMatched(response.getAdRequestParameters())) {
                    continue;
                }
                result.add(new Pair<>(response.getPrice(), response.responseId));
            }
        }
        return result;
    }
}
