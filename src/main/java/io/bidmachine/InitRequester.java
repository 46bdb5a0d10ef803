/*
 * Sends an init request to a rotating list of endpoint URLs and retries failures, backing off
 * exponentially. requestInit hops to a background thread, takes the next URL from urlQueue, builds
 * a protobuf InitRequest with buildInitRequest, and sends it. On success, it resets the backoff,
 * cancels any pending retry, notifies the callback and clears the stored content-provider metrics.
 * On failure, it retries right away with the next untried URL, and backs off and reports the
 * failure only once the queue is empty. urlQueue, retryDelay, currentRequest and callback are
 * shared between the request thread and the response handlers, and retries run through a runnable
 * that holds this object only weakly.
 */
package io.bidmachine;

import android.content.Context;
import android.text.TextUtils;

import com.explorestack.protobuf.ListValue;
import com.explorestack.protobuf.Struct;
import com.explorestack.protobuf.Value;
import com.explorestack.protobuf.adcom.ConnectionType;
import com.explorestack.protobuf.adcom.OS;

import io.bidmachine.core.Logger;
import io.bidmachine.core.NetworkRequest;
import io.bidmachine.core.TimeManager;
import io.bidmachine.internal.ContentProviderMetric;
import io.bidmachine.internal.ContentProviderTracker;
import io.bidmachine.internal.DeviceInfoProvider;
import io.bidmachine.internal.RequestInfoProvider;
import io.bidmachine.internal.SignalsCollector;
import io.bidmachine.protobuf.InitRequest;
import io.bidmachine.protobuf.InitResponse;
import io.bidmachine.protobuf.sdk.MaskedSignals;
import io.bidmachine.tracking.TrackingObject;
import io.bidmachine.util.Utils;
import io.bidmachine.utils.BMError;
import io.bidmachine.utils.DeviceUtils;
import io.bidmachine.utils.ProtoSerializerKt;
import io.bidmachine.utils.ProtoUtils;
import io.bidmachine.utils.ProtoUtilsKt;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

class InitRequester {

    /**
     * Receives the init outcome. It may be null, in which case responses and failures are handled
     * without notifying anyone.
     */
    public InitCallback callback;
    /**
     * Holds the request in flight. It is set when a request starts and nulled by either outcome or
     * by reset.
     */
    public ApiRequest currentRequest;

    public final TrackingObject tracking = new BidMachineTrackingObject();

    public final Runnable retryRunnable;
    /**
     * An unchanging copy of the endpoints, used to refill urlQueue after every URL has been tried.
     */
    public final Queue<String> allUrls;
    /**
     * The endpoints not yet tried in the current round. When it is empty after a failure, backoff
     * is triggered.
     */
    public final Queue<String> urlQueue;
    public final Context context;
    public final String sellerId;

    public static final long MIN_RETRY_DELAY = TimeUnit.SECONDS.toMillis(2);
    public static final long MAX_RETRY_DELAY = TimeUnit.SECONDS.toMillis(128);

    /**
     * The last backoff in milliseconds. Zero means no backoff has happened since the last success.
     */
    public long retryDelay = 0;
    public final ContentProviderTracker contentProviderTracker;
    /**
     * Content-provider metrics older than this window, measured from the current time, are left
     * out of the request.
     */
    public static final long STARTUP_WINDOW = TimeUnit.DAYS.toMillis(7);

    /**
     * Both queues are fresh LinkedList copies, so polling urlQueue never changes the caller's
     * queue or allUrls.
     */
    public InitRequester(Context context, String sellerId, Queue<String> allUrls) {
        this.context = context;
        this.sellerId = sellerId;
        retryRunnable = new WeakInitRunnable(this);
        this.allUrls = new LinkedList<>(allUrls);
        this.urlQueue = new LinkedList<>(allUrls);
        contentProviderTracker = new ContentProviderTracker(this.context);
    }

    /**
     * Each call starts an InitLoading tracking event, which one of the two handlers below
     * finishes.
     */
    public void requestInit() {
        tracking.eventStart(TrackEventType.InitLoading, null);
        io.bidmachine.core.Utils.onBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A new request and request body are built on every attempt, so each retry carries
                // fresh device data and the next URL in rotation.
                currentRequest = new ApiRequest.Builder<InitResponse>()
                        .url(nextUrl())
                        .setDataBinder(new ApiRequest.ApiInitDataBinder())
                        .setRequestData(buildInitRequest())
                        .setCallback(new NetworkRequest.Callback() {
                            public void handleInitResponse(InitResponse response) {
                                currentRequest = null;
                                // Resetting the delay makes the next run of failures start again
                                // at MIN_RETRY_DELAY.
                                retryDelay = 0;
                                // Cancelling the retry prevents a retry scheduled earlier from
                                // firing after this success and sending another init.
                                io.bidmachine.core.Utils.cancelBackgroundThreadTask(retryRunnable);
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                                tracking.eventFinish(TrackEventType.InitLoading, null, null, null);
                                // Metrics are cleared only after a success, so failed attempts
                                // keep resending the same metrics.
                                contentProviderTracker.clearMetrics();
                            }

                            public void handleInitError(BMError error) {
                                currentRequest = null;
                                // Stays zero while untried URLs remain, so the next URL is tried
                                // immediately. For example, with URLs [A, B], a failure on A
                                // retries B with no delay.
                                long retryTime = 0;
                                // Back off only once every known url has been tried
                                if (urlQueue.isEmpty()) {
                                    // Reached once every URL in the round has failed. For example,
                                    // after B also fails, the wait is 2 s, and the next attempt
                                    // refills the queue and starts at A.
                                    retryTime = nextRetryDelay();
                                    long finalRetryTime = retryTime;
                                    Logger.log(() -> String.format("reschedule init request (%s)", finalRetryTime));
                                    if (callback != null) {
                                        callback.onFail(error);
                                    }
                                }
                                // Every failure schedules a retry, with or without delay, so
                                // attempts continue until one succeeds.
                                io.bidmachine.core.Utils.scheduleOnBackgroundThread(retryRunnable, retryTime);
                                tracking.eventFinish(TrackEventType.InitLoading, null, null, error);
                            }

                            @Override
                            public void onFail(Object error) {
                                handleInitError((BMError) error);
                            }

                            @Override
                            public void onSuccess(Object response) {
                                handleInitResponse((InitResponse) response);
                            }
                        })
                        .request();
            }
        });
    }

    /**
     * Polls the rotation and refills it from allUrls when it runs dry. If allUrls is empty, poll
     * returns null.
     */
    public final String nextUrl() {
        if (urlQueue.isEmpty()) {
            urlQueue.addAll(allUrls);
        }
        return urlQueue.poll();
    }

    /**
     * Clears only the callback and the request reference. A scheduled retryRunnable is not
     * cancelled here.
     */
    public void reset() {
        callback = null;
        currentRequest = null;
    }

    /**
     * Builds a new request each time from the current SDK state, device info and targeting.
     */
    public final InitRequest buildInitRequest() {
        SdkInitializer sdkInitializer = SdkInitializer.getInstance();
        DeviceInfoProvider deviceInfoProvider = sdkInitializer.getInitRequest(context);
        RequestInfoProvider requestInfoProvider = deviceInfoProvider.getRequestInfoProvider();
        TargetingParams targetingParam = sdkInitializer.getTargetingParams();

        InitRequest.Builder initRequestBuilder = InitRequest.newBuilder();
        MaskedSignals.Builder maskedSignalBuilder = MaskedSignals.newBuilder();
        SignalsCollector signalsCollector = deviceInfoProvider.getSignalsCollector();
        initRequestBuilder.setBmIfv(sdkInitializer.getBmIfv(context));
        // The collector is given three alternative fillers, for raw identifiers, masked signals,
        // and the fixed IFA constant. Which of them runs is decided inside SignalsCollector.
        signalsCollector.collectIdentifiers(
                () -> fillIdentifiers(initRequestBuilder, sdkInitializer),
                () -> fillSignals(initRequestBuilder, maskedSignalBuilder, requestInfoProvider, sdkInitializer),
                () -> setZeroIfa(initRequestBuilder)
        );

        // The bundle and app version are set only when non-null, because protobuf builder setters
        // reject null.
        String packageName = context.getPackageName();
        if (packageName != null) {
            initRequestBuilder.setBundle(packageName);
        }
        initRequestBuilder.setSellerId(sellerId);
        initRequestBuilder.setOs(OS.OS_ANDROID);
        initRequestBuilder.setOsv(DeviceUtils.getOsVersion());
        String appVersion = io.bidmachine.core.Utils.getAppVersion(context);
        if (appVersion != null) {
            initRequestBuilder.setAppVer(appVersion);
        }
        initRequestBuilder.setSdk("BidMachine");
        initRequestBuilder.setSdkver("3.7.1");
        initRequestBuilder.setSessionId(deviceInfoProvider.getSessionId());
        DeviceInfo deviceInfo = DeviceInfo.obtain(context);
        // As with the identifiers, the collector chooses between writing the model and HWV in
        // plain form or into maskedSignalBuilder.
        signalsCollector.collectDeviceSignals(
                () -> fillDeviceInfo(deviceInfo, initRequestBuilder),
                () -> fillMaskedSignals(deviceInfo, maskedSignalBuilder, requestInfoProvider)
        );
        initRequestBuilder.setMake(deviceInfo.getManufacturer());
        initRequestBuilder.setDeviceType(DeviceInfoKt.toProtobufDeviceType(deviceInfo.getDeviceType()));
        ConnectionType connectionType = DeviceUtils.getConnectionType(context);
        initRequestBuilder.setContype(connectionType);

        // maskedSignalBuilder is passed into the context only after both collector calls, so the
        // masked fields they produce are included.
        initRequestBuilder.setContext(RequestDataRetriever.createContext(context, sdkInitializer, deviceInfoProvider, targetingParam, maskedSignalBuilder, connectionType, null));
        initRequestBuilder.setAndroid(buildAndroidPlatformData(context));
        initRequestBuilder.setExt(
                buildExt(context)
        );

        return initRequestBuilder.build();
    }

    /**
     * Adds nothing to NetworkRequest.Callback. It exists as the type accepted by setCallback2.
     */
    public interface InitCallback extends NetworkRequest.Callback {
    }

    /**
     * The scheduled runnable refers to the requester only weakly, so a pending retry does not keep
     * it alive. If the requester has been collected, run does nothing.
     */
    public static class WeakInitRunnable implements Runnable {

        public final WeakReference<InitRequester> ownerRef;

        public WeakInitRunnable(InitRequester owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            InitRequester owner = ownerRef.get();
            if (owner != null) {
                owner.requestInit();
            }
        }
    }

    /**
     * Copies the min SDK and Kotlin version when they are present, then adds one
     * ContentProviderStartupMetrics entry per tracked metric inside STARTUP_WINDOW.
     */
    public final InitRequest.AndroidPlatformData buildAndroidPlatformData(Context context) {
        PlatformData platformData = PlatformData.get(context);
        InitRequest.AndroidPlatformData.Builder platformDataBuilder = InitRequest.AndroidPlatformData.newBuilder();
        io.bidmachine.core.Utils.applyIfNotNull(platformData.getMinSdkVersion(), platformDataBuilder::setMinApiLevel);
        io.bidmachine.core.Utils.applyIfNotNull(platformData.kotlinVersion, platformDataBuilder::setKotlinVersion);

        //add content provider metrics
        long sinceMs = TimeManager.getCurrentTime() - STARTUP_WINDOW;
        io.bidmachine.protobuf.InitRequest.AndroidPlatformData.ContentProviderStartupMetrics.Builder builder;
        List<ContentProviderMetric> startupMetrics = contentProviderTracker.getMetricsSince(sinceMs);
        for (ContentProviderMetric metrics : startupMetrics) {
            builder = InitRequest.AndroidPlatformData.ContentProviderStartupMetrics.newBuilder()
                    .setStartInitTime(ProtoUtils.toTimestamp(metrics.getStartTime()))
                    .setInitDuration(metrics.getDuration())
                    .setInitCompleted(metrics.isCompleted());
            platformDataBuilder.addContentProviderStartupMetrics(builder.build());
        }

        return platformDataBuilder.build();
    }


    /**
     * Sets the plain ifa to the fixed constant that setZeroIfa also uses, and places the real IFA
     * in the masked signals. Each value is serialized and then passed through
     * requestInfoProvider.mask.
     */
    public final void fillSignals(
            InitRequest.Builder initBuilder,
            MaskedSignals.Builder maskedSignalsBuilder,
            RequestInfoProvider requestInfoProvider,
            SdkInitializer sdkInitializer
    ) {
        // The advertising info is refreshed before reading it, so the masked IFA reflects the
        // current value.
        AdvertisingDataManager.updateAdvertisingInfo(context);
        initBuilder.setIfa("00000000-0000-0000-0000-000000000000");
        maskedSignalsBuilder.setIfa(ProtoUtilsKt.toByteString(requestInfoProvider.mask(ProtoSerializerKt.serialize(AdvertisingDataManager.getIfa(context)))));
        String bmIfv = sdkInitializer.getIfv();
        // TextUtils.isEmpty covers both null and an empty string, so either leaves the masked ifv
        // unset.
        if (!TextUtils.isEmpty(bmIfv)) {
            maskedSignalsBuilder.setIfv(ProtoUtilsKt.toByteString(requestInfoProvider.mask(ProtoSerializerKt.serialize(bmIfv))));
        }
    }

    /**
     * The unmasked counterpart of fillSignals: it writes the IFA and the IFV directly into the
     * request.
     */
    public final void fillIdentifiers(InitRequest.Builder builder, SdkInitializer sdkInitializer) {
        AdvertisingDataManager.updateAdvertisingInfo(context);
        String ifa = AdvertisingDataManager.getIfa(context);
        builder.setIfa(ifa);

        String bmIfv = sdkInitializer.getIfv();
        if (!TextUtils.isEmpty(bmIfv)) {
            builder.setIfv(bmIfv);
        }
    }

    /**
     * The fallback filler when neither identifier path applies. It uses the same constant as
     * fillSignals.
     */
    public static void setZeroIfa(InitRequest.Builder builder) {
        builder.setIfa("00000000-0000-0000-0000-000000000000");
    }

    /**
     * Copies the model and hardware version in plain form, skipping any that are empty.
     */
    public static void fillDeviceInfo(DeviceInfo deviceInfo, InitRequest.Builder initRequestBuilder) {
        Utils.applyIfNotEmpty(deviceInfo.getModel(), initRequestBuilder::setModel);
        Utils.applyIfNotEmpty(deviceInfo.getHWV(), initRequestBuilder::setHwv);
    }

    /**
     * The masked counterpart of fillDeviceInfo. Each non-empty value is serialized, masked and
     * stored as a ByteString.
     */
    public static void fillMaskedSignals(DeviceInfo deviceInfo, MaskedSignals.Builder maskedSignalBuilder, RequestInfoProvider requestInfoProvider) {
        Utils.applyIfNotEmpty(deviceInfo.getModel(), (String obfuscated) -> {
            maskedSignalBuilder.setModel(
                    ProtoUtilsKt.toByteString(
                            requestInfoProvider.mask(
                                    ProtoSerializerKt.serialize(obfuscated)
                            )
                    )
            );
        });
        Utils.applyIfNotEmpty(deviceInfo.getHWV(), (String obfuscated) -> {
            maskedSignalBuilder.setHwv(
                    ProtoUtilsKt.toByteString(
                            requestInfoProvider.mask(
                                    ProtoSerializerKt.serialize(obfuscated)
                            )
                    )
            );
        });
    }

    /**
     * Lists one entry for each registered network adapter, followed by four fixed built-in
     * renderer entries that are always appended.
     */
    public final ListValue.Builder buildNetworksInfo(Context context) {
        ListValue.Builder listValue = ListValue.newBuilder();
        for (NetworkAdapterInfo adaptersInfo : NetworkAdapters.getAdapters(context).values()) {
            listValue.addValues(buildNetworkValue(adaptersInfo.getNetworkName(), adaptersInfo.getNetworkVersion(), adaptersInfo.getAdapterVersion()));
        }
        listValue.addValues(buildNetworkValue("mraid", "3.7.1", "3.7.1.1"));
        listValue.addValues(buildNetworkValue("vast", "3.7.1", "3.7.1.1"));
        listValue.addValues(buildNetworkValue("nast", "1.0", "3.7.1.1"));
        listValue.addValues(buildNetworkValue("adaptive_rendering", "3.7.1", "3.7.1.1"));
        return listValue;
    }

    /**
     * Wraps the three strings in a Struct under the keys network, network_version and
     * network_adapter_version.
     */
    public final Value buildNetworkValue(String id, String networkVersion, String adapterVersion) {
        return Value.newBuilder()
                .setStructValue(Struct.newBuilder()
                        .putFields("network", Value.newBuilder()
                                .setStringValue(id)
                                .build()
                        )
                        .putFields("network_version", Value.newBuilder()
                                .setStringValue(networkVersion)
                                .build()
                        )
                        .putFields("network_adapter_version", Value.newBuilder()
                                .setStringValue(adapterVersion)
                                .build()
                        )
                        .build()
                )
                .build();
    }

    /**
     * The request's ext carries only the networks list, under the key networks_info.
     */
    public final Struct buildExt(Context context) {
        return Struct.newBuilder()
                .putFields("networks_info", Value.newBuilder()
                        .setListValue(buildNetworksInfo(context))
                        .build()
                )
                .build();
    }

    /**
     * Doubles the delay on each call and caps it at MAX_RETRY_DELAY. Starting from zero, the
     * delays are 2, 4, 8, 16, 32, 64, 128, 128 seconds, and so on.
     */
    public final long nextRetryDelay() {
        if (retryDelay <= 0) {
            retryDelay = MIN_RETRY_DELAY;
        } else {
            retryDelay *= 2;
            if (retryDelay >= MAX_RETRY_DELAY) {
                retryDelay = MAX_RETRY_DELAY;
            }
        }
        return retryDelay;
    }

    public void setCallback2(InitCallback callback) {
        this.callback = callback;
    }
}
