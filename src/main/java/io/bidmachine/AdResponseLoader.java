package io.bidmachine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.openrtb.Response;

import io.bidmachine.core.Logger;
import io.bidmachine.core.NetworkRequest;
import io.bidmachine.utils.BMError;
import io.bidmachine.utils.Tag;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class used to load an ad response from an auction request.
 */
class AdResponseLoader {

    private final Tag tag = new Tag("AdResponseLoader");
    private final String adUnitId;

    private LoadListener listener;
    private AdResponseCallback callback;

    public AdResponseLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads an ad response from an auction request.
     *
     * @param requestParameters - Parameters of the ad request.
     * @param unitManager       - Manager for the ad unit.
     * @param requestBuilder    - A builder of the request.
     * @param loadListener      - A listener to handle the loading process.
     */
    public void load(@NonNull AdRequestParameters requestParameters,
                     @NonNull NetworkAdUnitManager unitManager,
                     @NonNull ApiRequest.Builder requestBuilder,
                     @NonNull LoadListener loadListener) {
        Logger.log(tag, "load");
        // A new load retires the previous callback first, so a late result of the earlier request
        // reaches neither its listener nor this one.
        if (callback != null) {
            callback.cancel();
        }
        this.listener = loadListener;
        this.callback = new AdResponseCallback(adUnitId, requestBuilder.getUrl(), requestParameters, unitManager, loadListener);
        // The same object receives both the result and the cancellation, so its completed and
        // canceled flags see every outcome.
        requestBuilder.setCallback(callback);
        requestBuilder.setCancelCallback(callback);
        RequestExecutor executor = RequestExecutor.getInstance();
        executor.execute(adUnitId, requestBuilder.request());
    }

    /**
     * Cancels the ongoing ad response loading process.
     */
    public void cancel() {
        Logger.log(tag, "cancel");
        // Can be called repeatedly or before any load; a null callback is skipped.
        listener = null;
        if (callback != null) {
            callback.cancel();
            callback = null;
        }
    }

    public static class AdResponseCallback
            implements NetworkRequest.Callback, NetworkRequest.CancelCallback {

        private final String adUnitId;
        private final String url;
        private final AdRequestParameters parameters;
        private final NetworkAdUnitManager manager;
        /**
         * Held weakly: once the listener is collected, isFinished reports true and any result is
         * treated as unwanted.
         */
        private final WeakReference<LoadListener> listenerRef;

        private final AtomicBoolean completed;
        private final AtomicBoolean canceled;

        public AdResponseCallback(String adUnitId,
                                  String url,
                                  AdRequestParameters parameters,
                                  NetworkAdUnitManager manager,
                                  LoadListener listener) {
            this.adUnitId = adUnitId;
            this.url = url;
            this.parameters = parameters;
            this.manager = manager;
            this.listenerRef = new WeakReference<>(listener);
            this.completed = new AtomicBoolean(false);
            this.canceled = new AtomicBoolean(false);
        }

        /**
         * Handles the response from a successful request.
         *
         * @param response - The response data from the request.
         */
        public void handleResponse(@NonNull Response response) {
            // The executor entry for this ad unit is cancelled before handling, as it is in
            // handleError and onCanceled.
            RequestExecutor.getInstance().cancel(adUnitId);
            UrlProvider.setAuctionUrlFromSuccessRequest(url);
            AuctionResponseHandler.handleAuctionResponse(
                    parameters, manager, response, new AuctionResponseHandler.ResponseCallback() {
                        @Override
                        public void onSuccess(@NonNull AdResponse adResponse) {
                            // If nobody waits, the response is stored Idle so later requests can
                            // take it from the cache, and it is released here. The status must be
                            // set before storeResponse, which counts Busy entries against the
                            // retain limit.
                            boolean callbackFinished = isCallbackFinished();
                            adResponse.setStatus(callbackFinished ? AdStatus.Idle : AdStatus.Busy);
                            AdResponseManager.getInstance().storeResponse(adResponse);
                            if (callbackFinished) {
                                adResponse.release();
                            } else {
                                getManager().notifyNetworkAuctionResult(adResponse.getWinnerNetworkAdUnit());
                                deliverResponse(adResponse);
                            }
                        }

                        @Override
                        public void onError(@NonNull BMError error) {
                            // The network auction is cleared before the listener hears the error.
                            getManager().notifyNetworkAuctionResult(null);
                            getManager().notifyNetworkClearAuction();
                            failWithError(error);
                        }
                    });
        }

        /**
         * Handles a failed request, falling back to a cached response if one is available.
         *
         * @param error - The error of the request.
         */
        public void handleError(@NonNull BMError error) {
            RequestExecutor executor = RequestExecutor.getInstance();
            executor.cancel(adUnitId);
            manager.notifyNetworkAuctionResult(null);
            manager.notifyNetworkClearAuction();

            // A failed request still succeeds when a matching cached response exists;
            // takeCachedResponse has already marked it Busy.
            AdResponse adResponse = AdResponseManager.getInstance().takeCachedResponse(parameters);
            if (adResponse != null) {
                deliverResponse(adResponse);
                return;
            }
            dispatchError(error);
        }

        /**
         * Checks if the callback is already finished.
         *
         * @return - True if the callback is already finished, otherwise false.
         */
        private boolean isCallbackFinished() {
            return isFinished();
        }

        /**
         * Returns the manager associated with the callback.
         *
         * @return - The manager associated with the callback.
         */
        private NetworkAdUnitManager getManager() {
            return manager;
        }

        /**
         * Notifies the listener of the cancellation and cancels the callback.
         */
        private void notifyCanceled() {
            LoadListener listener = getListener();
            if (listener != null) {
                listener.onCancel();
            }
            cancel();
        }

        /**
         * Dispatches an error to the listener.
         *
         * @param error - The error to dispatch.
         */
        private void dispatchError(@NonNull BMError error) {
            LoadListener listener = getListener();
            if (listener != null) {
                listener.onError(error);
            }
            cancel();
        }

        /**
         * Dispatches a response to the listener.
         *
         * @param adResponse - The response to dispatch.
         */
        private void dispatchResponse(@NonNull AdResponse adResponse) {
            LoadListener listener = getListener();
            if (listener != null) {
                listener.onSuccess(adResponse);
            } else {
                // With no listener left, the response goes back to Idle so the cache can hand it
                // out again.
                adResponse.setStatus(AdStatus.Idle);
            }
            cancel();
        }

        /**
         * Fails the request with the given error.
         *
         * @param error - The error to fail the request with.
         */
        private void failWithError(@NonNull BMError error) {
            dispatchError(error);
        }

        /**
         * Delivers the response to the listener.
         *
         * @param adResponse - The response to deliver.
         */
        private void deliverResponse(@NonNull AdResponse adResponse) {
            dispatchResponse(adResponse);
        }

        /**
         * Returns the listener associated with the callback, or null if the callback is finished.
         * Marks the callback as completed.
         *
         * @return - The listener associated with the callback, or null if the callback is finished.
         */
        @Nullable
        private LoadListener getListener() {
            // The first call that finds the callback open marks it completed, so every later call
            // returns null and the listener hears one outcome.
            if (isFinished()) {
                return null;
            }
            completed.set(true);
            return listenerRef.get();
        }

        /**
         * Marks the callback as canceled and clears the listener reference.
         */
        public void cancel() {
            canceled.set(true);
            listenerRef.clear();
        }

        /**
         * Checks if the callback is finished.
         *
         * @return - True if the callback is finished, otherwise false.
         */
        private boolean isFinished() {
            // A collected listener counts as finished, the same as cancel or completion.
            return canceled.get() || completed.get() || listenerRef.get() == null;
        }

        @Override
        public void onSuccess(@Nullable Object responseObj) {
            // The cast throws ClassCastException for any object that is not a Response.
            handleResponse((Response) responseObj);
        }

        @Override
        public void onError(@Nullable Object errorObj) {
            handleError((BMError) errorObj);
        }

        @Override
        public void onCanceled() {
            RequestExecutor.getInstance().cancel(adUnitId);
            manager.notifyNetworkClearAuction();
            notifyCanceled();
        }

    }

    public interface LoadListener {

        void onSuccess(@NonNull AdResponse adResponse);

        void onError(@NonNull BMError error);

        void onCancel();
    }

}
