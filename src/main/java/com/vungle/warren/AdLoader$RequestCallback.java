/*
 * Receives the network result of an ad metadata request and moves its handling onto the loader's
 * background executor. A successful response body is passed to the loader together with the bid
 * network name derived from it. An unsuccessful response or a transport failure is reported to the
 * request's callback as a server error. Each path also gives the executor a second runnable that
 * removes the request from the loader, and startTime is used only to log elapsed time.
 */
package com.vungle.warren;

import com.google.gson.JsonObject;

import java.io.IOException;

public class AdLoader$RequestCallback implements Network.Callback<JsonObject> {
    public final AdLoader adLoader;
    public final AdLoader.AdRequest adRequest;
    /**
     * Subtracted from System.currentTimeMillis() in both callbacks, so it must be a millisecond
     * timestamp on that same clock.
     */
    public final long startTime;

    public AdLoader$RequestCallback(AdLoader loader, AdLoader.AdRequest adRequest, long startTime) {
        this.adLoader = loader;
        this.adRequest = adRequest;
        this.startTime = startTime;
    }

    @Override
    public void onResponse(Network.Call<JsonObject> call, Network.Response<JsonObject> response) {
        VungleLogger.debug(true, AdLoader.getTag(), "ttDownloadContext", String.format("Request ad got response, request = %1$s, elapsed time = %2$dms", this.adRequest.request, Long.valueOf(System.currentTimeMillis() - this.startTime)));
        // The response is logged here but not inspected; the success check and body access happen
        // inside OnResponseTask on the background executor.
        AdLoader.getExecutors(this.adLoader).getBackgroundExecutor().execute(new OnResponseTask(response), new OnResponseDone());
    }

    @Override
    public void onFailure(Network.Call<JsonObject> call, Throwable t) {
        VungleLogger.debug(true, AdLoader.getTag(), "ttDownloadContext", String.format("Request ad failed, request = %1$s, elapsed time = %2$dms", this.adRequest.request, Long.valueOf(System.currentTimeMillis() - this.startTime)));
        VungleLogger.error("AdLoader#fetchAdMetadata; loadAd sequence", String.format("failed to request ad, request = %1$s, throwable = %2$s", this.adRequest.request, t));
        // Both failure log lines include the request and elapsed time before the work is handed
        // off.
        AdLoader.getExecutors(this.adLoader).getBackgroundExecutor().execute(new OnFailureTask(t), new OnFailureDone());
    }

    private class OnFailureTask implements Runnable {
        private final Throwable tr;

        OnFailureTask(Throwable tr) {
            this.tr = tr;
        }

        @Override
        public void run() {
            // Any transport failure maps to SERVER_ERROR, with the original throwable kept as the
            // cause.
            AdLoader$RequestCallback.this.adRequest.callback.onError(new AdLoader.RequestLoadError(AdLoader.PssErrorCodes.SERVER_ERROR, this.tr));
        }
    }

    private class OnResponseTask implements Runnable {
        private final Network.Response<JsonObject> response;

        OnResponseTask(Network.Response<JsonObject> response) {
            this.response = response;
        }

        @Override
        public void run() {
            if (this.response.isSuccessful()) {
                JsonObject json = this.response.body();
                // The same JSON body is passed twice: once as the ad payload and once to derive
                // the bid network name.
                AdLoader$RequestCallback.this.adLoader.handleLoadAdBackground(AdLoader$RequestCallback.this.adRequest, json, ConfigManager.getBidAdNetworkName(json));
            } else {
                // Default text that stays in place if reading the error body throws, and is then
                // logged as a warning.
                String errorString = "Failed to parse error body from error response";
                try {
                    errorString = this.response.errorBody().string();
                } catch (IOException e) {
                    VungleLogger.warn(true, AdLoader.getTag(), "ttDownloadContext", errorString);
                }
                // The callback gets the same error whether or not the error body could be read.
                AdLoader$RequestCallback.this.adRequest.callback.onError(new AdLoader.RequestLoadError(AdLoader.PssErrorCodes.SERVER_ERROR, new VungleException(3)));
            }
        }
    }

    private class OnResponseDone implements Runnable {
        private OnResponseDone() {
        }

        @Override
        public void run() {
            // Releases the loader's record of this request, as OnFailureDone does for the failure
            // path.
            AdLoader$RequestCallback.this.adLoader.removeRequest(AdLoader$RequestCallback.this.adRequest);
        }
    }

    private class OnFailureDone implements Runnable {
        private OnFailureDone() {
        }

        @Override
        public void run() {
            AdLoader$RequestCallback.this.adLoader.removeRequest(AdLoader$RequestCallback.this.adRequest);
        }
    }
}
