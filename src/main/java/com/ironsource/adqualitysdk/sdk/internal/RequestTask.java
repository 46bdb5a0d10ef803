package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class RequestTask extends BaseTask {
    public final ResponseCallback callback;
    public final AdRequest2 request;
    public final SessionStore session;

    public RequestTask(SessionStore sessionStore, ResponseCallback responseCallback, AdRequest2 adRequest) {
        session = sessionStore;
        callback = responseCallback;
        request = adRequest;
    }

    public final void enqueue(ResponseCallback responseCallback, final AdRequest2 adRequest) {
        final AdStorage adStorage = session.storage;
        QueuedTask queuedTask = new QueuedTask(this, responseCallback, adRequest);
        synchronized (adStorage) {
            adStorage.pending.add(queuedTask);
        }
    }

    @Override
    public final void run() {
        ResponseCallback responseCallback = callback;
        final AdRequest2 adRequest = request;
        AdStorage adStorage = session.storage;
        boolean z;
        synchronized (adStorage) {
            z = adStorage.ready;
        }
        // Not ready yet: keep the request until the storage becomes ready
        if (!z) {
            enqueue(responseCallback, adRequest);
            return;
        }
        try {
            TimedPlacementKey timedPlacementKey = HttpClient.execute(request.adUnitId, request.placementId, request.requestId, request.platform, request.metadata);
            if (timedPlacementKey == null) {
                TaskRunner.submit(new ErrorResult(timedPlacementKey, responseCallback));
            } else {
                String str = timedPlacementKey.key;
                SdkLogger.logDebug(StringFog.decrypt("", ""), StringFog.decrypt("", "") + str);
                TaskRunner.submit(new SuccessResult2(timedPlacementKey, responseCallback));
            }
        } catch (Exception e) {
            responseCallback.onFailure(null, StringFog.decrypt("", "") + e.getLocalizedMessage());
        }
    }
}
