/*
 * Holds the SDK's process-wide state in one lazily created singleton and runs initialization.
 * initialize checks its input, queues callbacks, sets up the bid cache, session manager and user
 * agent, builds an InitRequest, then passes the remaining work to initSdk on the init thread.
 * initSdk prepares storage, assets and networks, notifies callbacks, and sends the request.
 * Responses come back through SessionInitListener into onInitResponse, which stores the endpoint,
 * tracking events, timeouts, cache limits and restriction mode that other code reads through the
 * getters. The initializing and initialized flags let the heavy path run once while later callers
 * are answered directly.
 */
package io.bidmachine;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.Logger;
import io.bidmachine.core.Utils;
import io.bidmachine.iab.mraid.MraidUtils;
import io.bidmachine.iab.vast.VastRequest;
import io.bidmachine.internal.BidCache;
import io.bidmachine.internal.InternalStorage;
import io.bidmachine.internal.PostInitTasks;
import io.bidmachine.internal.RequestTracker;
import io.bidmachine.internal.RestrictionMode;
import io.bidmachine.internal.RestrictionModeConverter;
import io.bidmachine.internal.SessionRequest;
import io.bidmachine.protobuf.AdCachePlacementControl;
import io.bidmachine.protobuf.AdNetwork;
import io.bidmachine.protobuf.InitResponse;
import io.bidmachine.rendering.Rendering;
import io.bidmachine.rendering.utils.UserAgentProvider;
import io.bidmachine.tracking.EventTrackerImpl;
import io.bidmachine.tracking.SessionTracker;
import io.bidmachine.utils.BluetoothUtils;
import io.bidmachine.utils.ProtoUtils;
import io.bidmachine.utils.ProtoUtilsKt;
import io.bidmachine.utils.lazy.LazyValue;
import io.bidmachine.utils.log.DefaultLoggerInstance;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

final class SdkInitializer {

    static {
        // Installs a logger that prefixes "(TEST MODE) " while the singleton's testMode flag is
        // set; calling getInstance inside it creates the singleton on the first formatted message
        // if none exists yet.
        Logger.setLoggerInstance(new DefaultLoggerInstance("BidMachineLog") {

            @NonNull
            @Override
            public String formatMessage(@NonNull Object tag,
                                        @Nullable String message,
                                        @Nullable LazyValue messageLazy,
                                        @Nullable Throwable throwable) {
                String formattedMessage = super.formatMessage(tag, message, messageLazy, throwable);
                // The flag is read on every message, so the prefix follows the current testMode
                // value, not its value when the class loaded.
                if (SdkInitializer.getInstance().isTestMode()) {
                    return "(TEST MODE) " + formattedMessage;
                }
                return formattedMessage;
            }

        });
    }

    /**
     * Guards initInBackground so storage and tracking setup are scheduled at most once per
     * process, however often initialize is called.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile SdkInitializer instance;

    public static void initInBackground(Context context) {
        // Only the first caller flips the flag from false to true and goes on; every later call
        // returns here.
        if (!initStarted.compareAndSet(false, true)) {
            return;
        }

        // Storage and tracking are posted as two separate background tasks, so no order between
        // them is set here.
        Utils.onBackgroundThread(() -> SdkInitializer.initStorage(context));
        Utils.onBackgroundThread(() -> SdkInitializer.initTracking(context));
    }

    public static void initTracking(Context context) {
        InitTracker.initialize(context);
    }

    public static void initStorage(Context context) {
        SdkStorage.initialize(context);
    }

    public static SdkInitializer getInstance() {
        // Reads the volatile field once into a local for the common path; the second check inside
        // the lock stops two racing threads from each creating an instance.
        SdkInitializer localInstance = instance;
        if (localInstance == null) {
            synchronized (SdkInitializer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SdkInitializer();
                }
            }
        }
        return localInstance;
    }

    @Nullable
    public InitRequest initRequest;

    public boolean testMode;

    /**
     * Callbacks waiting for init to finish; as a set, the same callback added twice is notified
     * once, and copy-on-write lets notifyInitialized iterate while initialize adds.
     */
    public final Set<InitializationCallback> initCallbacks = new CopyOnWriteArraySet<>();

    // States
    public final AtomicBoolean initializing = new AtomicBoolean(false);

    public final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Sets initialized before clearing initializing, so isStarted stays true throughout; each
     * queued callback is posted to the UI thread, then the set is emptied.
     */
    public void notifyInitialized() {
        Logger.log("Notify initialization finished");
        initialized.set(true);
        initializing.set(false);
        for (InitializationCallback callback : initCallbacks) {
            notifyCallback(callback);
        }
        initCallbacks.clear();
    }

    /**
     * Null is ignored; otherwise onInitialized runs later on the UI thread, not inside this call.
     */
    public static void notifyCallback(@Nullable InitializationCallback callback) {
        if (callback == null) {
            return;
        }
        Utils.onUiThread(callback::onInitialized);
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isInitializing() {
        return initializing.get();
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * True from the moment initialize wins its compareAndSet onward, since this class never resets
     * initialized to false.
     */
    public boolean isStarted() {
        return isInitializing() || isInitialized();
    }

    // Params
    @NonNull
    public final InitTracker initTracker = new InitTracker();

    @NonNull
    public final AssetLoader assetLoader = new DefaultAssetLoader();

    @NonNull
    public final BidMachineAssetCacheInitializer assetCacheInitializer = new BidMachineAssetCacheInitializer();

    @NonNull
    public final InstallInfoProvider installInfoProvider = new InstallInfoProvider();

    @NonNull
    public TargetingParams targetingParams = new TargetingParams();

    @NonNull
    public CustomParams customParams = new CustomParams();

    public TargetingParams getTargetingParams() {
        return targetingParams;
    }

    @NonNull
    public final EventTrackerImpl eventTracker = new EventTrackerImpl();

    @NonNull
    public final SessionTracker sessionTracker = new SessionEventTracker(eventTracker);

    @NonNull
    public final RequestTracker requestTracker = new RequestTracker();

    @NonNull
    public final SessionPayloadBuilder sdkConfig = new SessionPayloadBuilder();

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public SessionPayloadBuilder getSdkConfig() {
        return sdkConfig;
    }

    @Nullable
    public String sourceId;

    public String getSourceId() {
        return sourceId;
    }

    @Nullable
    public Context appContext;

    /**
     * Maximum ad request time taken from the latest init response; stays 0 until a response is
     * applied.
     */
    public int adRequestTmax = 0;

    @Nullable
    public Publisher publisher;

    public int getAdRequestTmax() {
        return adRequestTmax;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    @NonNull
    public final BidCache bidCache = new BidCache();

    @NonNull
    public final PriceFloorParams priceFloorParams = new PriceFloorParams()
            .addPriceFloor(UUID.randomUUID().toString(), 0.01);

    public RequestTracker getRequestTracker() {
        return requestTracker;
    }

    public PriceFloorParams getPriceFloorParams() {
        return priceFloorParams;
    }

    @NonNull
    public final AppParams appParams = new AppParams(new ReleaseInfoBuilder());


    @NonNull
    public final DeviceParams deviceParams = new DeviceParams(new DeviceConnectionParams());

    @NonNull
    public final SessionKeyProvider sessionKeyProvider = new SessionKeyProvider();

    // Tracking events of the init response, grouped by event type
    @NonNull
    public final Map trackEvents = new EnumMap<>(TrackEventType.class);

    @NonNull
    public final List<AdRequest.AdRequestListener> adRequestListeners = new CopyOnWriteArrayList<>();
    /**
     * Taken from the init response; 0 until one is applied.
     */
    public int adNetworksLoadingTimeout = 0;

    public long cachedStartTime = 0;

    /**
     * Loads lazily from SessionPrefs; 0 also means "not loaded", so a stored start time of 0 is
     * re-read on every call.
     */
    public long getCachedStartTime(Context context) {
        if (cachedStartTime != 0) {
            return cachedStartTime;
        }
        return cachedStartTime = SessionPrefs.getStartTime(context);
    }

    public int getAdNetworksLoadingTimeout() {
        return adNetworksLoadingTimeout;
    }

    public InstallInfoProvider getInstallInfoProvider() {
        return installInfoProvider;
    }

    public long cachedInstallTime = 0;

    /**
     * Same caching rule as getCachedStartTime: a stored 0 is fetched again each time.
     */
    public long getCachedInstallTime(Context context) {
        if (cachedInstallTime != 0) {
            return cachedInstallTime;
        }
        return cachedInstallTime = SessionPrefs.getInstallTime(context);
    }

    public String getBidCacheKey(Context context) {
        return bidCache.getKey(context);
    }

    public String getSessionKey() {
        return sessionKeyProvider.getKey();
    }

    public DeviceParams getDeviceParams() {
        return deviceParams;
    }

    public AppParams getAppParams() {
        return appParams;
    }

    /**
     * The one listener instance handed to every InitRequest built in initialize.
     */
    public final InitRequest.InitRequestListener sessionListener = new SessionInitListener();

    /**
     * Routes InitRequest outcomes into the singleton. Restored and fresh responses both pass
     * through onInitResponse. A fresh success also applies extras and registers networks, and
     * onNetworksReceived only registers networks. Each context-dependent step stops early while
     * appContext is null.
     */
    public class SessionInitListener implements InitRequest.InitRequestListener {

        @Override
        public void onResponseRestored(@NonNull InitRequest.InitResult result) {
            // Pairs the response with whatever session id is current when the callback fires.
            onInitResponse(SessionManager.get().getSessionId(), result.getResponse(), result.getResponseId());
        }

        @Override
        public void onSuccess(@NonNull InitRequest.InitResult result) {
            InitResponse initResponse = result.getResponse();
            onInitResponse(SessionManager.get().getSessionId(), initResponse, result.getResponseId());
            Context context = appContext;
            if (context == null) {
                return;
            }
            ExtraParamsManager.get().setExtras(context, initResponse.getExtras());
            registerNetworks(context, initResponse.getAdNetworksList());
        }

        @Override
        public void onNetworksReceived(@NonNull InitRequest.InitResult result) {
            Context context = appContext;
            if (context == null) {
                return;
            }
            registerNetworks(context, result.getResponse().getAdNetworksList());
        }
    }

    public SdkInitializer() {
    }

    /**
     * Runs on the init thread after initialize. The request tracker gets its storage before
     * anything else; then assets, the session key, request preparation, install time and networks
     * follow. Callbacks are notified before initRequest.request(), so callers see the SDK as
     * initialized before any init response arrives. Any throwable is logged and swallowed, which
     * skips the remaining steps, notification included, leaving callbacks queued and initializing
     * set.
     */
    public final void initSdk(@NonNull Context context) {
        try {
            Debugger.setup(context);

            requestTracker.setStorage(InternalStorage.create(context));

            assetLoader.load(context);

            sessionKeyProvider.initialize(context);
            initRequest.prepare();

            // Called only to fill cachedInstallTime; the return value is not used.
            getCachedInstallTime(context);
            installInfoProvider.initialize(context);
            // A null listener means network initialization reports nothing back to this class.
            initNetworks(context, null);

            SdkInitializer.this.notifyInitialized();

            initRequest.request();

            PostInitTasks.run();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Entry point. Background setup is always kicked off first. An already initialized SDK answers
     * the callback immediately, even with a null context or empty sourceId. A missing context or
     * sourceId is logged and returns without queuing the callback. The callback is queued before
     * the compareAndSet, so a second concurrent caller is still notified by the first caller's
     * notifyInitialized.
     */
    public void initialize(final Context context, final String sourceId, final InitializationCallback callback) {
        initInBackground(context);

        if (isInitialized()) {
            notifyCallback(callback);
            return;
        }

        if (context == null) {
            Logger.log("Initialization fail: Context is not provided");
            return;
        }
        if (TextUtils.isEmpty(sourceId)) {
            Logger.log("Initialization fail: Source id is not provided");
            return;
        }

        if (callback != null) {
            initCallbacks.add(callback);
        }

        // Only the first caller continues; the others rely on their queued callback.
        if (!initializing.compareAndSet(false, true)) {
            return;
        }

        // Keeps the application context rather than the one passed in, so the singleton holds a
        // context that lives as long as the process.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        this.sourceId = sourceId;

        bidCache.initialize(applicationContext);

        SessionManager sessionManager = SessionManager.get();
        // The bid cache is registered as an observer before the session manager resumes, so it is
        // attached when the session starts.
        sessionManager.addObserver(bidCache);
        sessionManager.attachContext(applicationContext);
        sessionManager.resume();

        BluetoothUtils.initialize(applicationContext);

        UserAgentManager.initialize(context);

        AppUserAgentProvider userAgentProvider = new AppUserAgentProvider(applicationContext);
        Rendering.setUserAgentProvider(userAgentProvider);

        initRequest = new InitRequest(
                applicationContext,
                sourceId,
                sessionListener
        );

        // initRequest must be assigned before this point because initSdk calls prepare and request
        // on it.
        Utils.onInitThread(() -> SdkInitializer.this.initSdk(applicationContext));
    }

    public Context getAppContext() {
        return appContext;
    }

    public List<AdRequest.AdRequestListener> getAdRequestListeners() {
        return adRequestListeners;
    }

    public long getLastInitTime(Context context) {
        return SessionPrefs.getLastInitTime(context);
    }

    /**
     * Gives Rendering a user agent that is looked up through UserAgentManager on each call rather
     * than captured once.
     */
    public static class AppUserAgentProvider implements UserAgentProvider {

        public final Context appContext;

        public AppUserAgentProvider(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @NonNull
        @Override
        public String getUserAgent() {
            return UserAgentManager.getUserAgent(appContext);
        }

    }

    /**
     * Core networks are registered before the async initialization starts, so they are part of it.
     */
    public void initNetworks(Context context, NetworkRegistry.InitializationListener listener) {
        NetworkRegistry.registerCoreNetworks();
        NetworkRegistry.initializeNetworksAsync(context, listener);
    }

    public List getEventsByType(TrackEventType type) {
        return (List) trackEvents.get(type);
    }

    /**
     * Applies an init response to in-memory settings, then passes the context-dependent parts to
     * applyInitResponse. Track events are cleared before refilling so entries from an earlier
     * response do not mix with the new ones.
     */
    public void onInitResponse(@Nullable String session, @NonNull InitResponse response, @Nullable String responseId) {
        UrlProvider.setAuctionUrlFromInit(response.getEndpoint());

        trackEvents.clear();

        ProtoUtils.fillTrackEvents(trackEvents, response.getEventList());

        eventTracker.setEventConfiguration(response.getEventConfiguration());

        SessionManager sessionManager = SessionManager.get();
        sessionManager.setSessionResetAfter(response.getSessionResetAfter());

        adRequestTmax = response.getAdRequestTmax();
        adNetworksLoadingTimeout = response.getAdNetworksLoadingTimeout();

        TestModeHolder.setTestMode(response.getShowWithoutInternet());

        TokenConfigProvider.setTokenConfigurations(response.getTokenConfigurationsList());

        Map<String, AdCachePlacementControl> placementControlMap = response.getAdCachePlacementControlMap();
        if (placementControlMap != null) {
            AdCacheConfig.setPlacementControls(placementControlMap);

            // Example: interstitial max 3 and rewarded max 4 give 7, so the VAST cache limit
            // becomes 7; 2 and 3 give 5, which leaves the limit unchanged.
            int videoCachedCount = 0;
            AdCachePlacementControl placementControlInterstitial = placementControlMap.get(AdsType.Interstitial.getName());
            if (placementControlInterstitial != null) {
                videoCachedCount += placementControlInterstitial.getMaxCacheSize();
            }
            AdCachePlacementControl placementControlRewarededVideo = placementControlMap.get(AdsType.Rewarded.getName());
            if (placementControlRewarededVideo != null) {
                videoCachedCount += placementControlRewarededVideo.getMaxCacheSize();
            }

            // Raises the video cache limit when interstitial and rewarded need more than 5 together
            if (videoCachedCount > 5) {
                VastRequest.setMaxCacheSize(videoCachedCount);
            }
        }

        // The MRAID script text comes from the "mraid_js" key of the response's internal extras.
        MraidUtils.mraidJs = ProtoUtilsKt.getStringValue(response.getExtras().getInternal(), "mraid_js");

        RestrictionMode mode = RestrictionModeConverter.convert(response.getRestrictionMode());
        // The restriction mode is converted first; the steps that need a Context run through
        // Utils.withContext with appContext.
        Utils.withContext(appContext, context -> {
            applyInitResponse(session, response, responseId, mode, context);
        });
    }

    /**
     * Records the response with initTracker, configures the asset cache, sets the bid cache TTL
     * counted in sessions, and persists the restriction mode; STRICT also runs
     * prefetchNetworkData.
     */
    public final void applyInitResponse(String session, InitResponse response, String responseId, RestrictionMode mode, Context context) {
        initTracker.trackInitResponse(context, session, response, responseId);

        assetCacheInitializer.configure(context, response);
        bidCache.setTtlSessions(context, response.getBmifvTtlSessions());

        SessionPrefs.setRestrictionMode(context, mode);
        if (mode == RestrictionMode.STRICT) {
            prefetchNetworkData(context);
        }
    }

    public final void prefetchNetworkData(Context context) {
        // Writes null as the stored user agent.
        SessionPrefs.setUserAgent(context, null);
    }

    public void registerNetworks(Context context, List<AdNetwork> networks) {
        // A null list is ignored; otherwise each network is registered in list order.
        if (networks == null) {
            return;
        }
        for (AdNetwork network : networks) {
            NetworkRegistry.registerInitNetwork(context, network);
        }
    }

    public SessionRequest createSessionRequest(Context context) {
        // Uses the restriction mode persisted by applyInitResponse from the last init response.
        return createSessionRequest(SessionPrefs.getRestrictionMode(context));
    }

    public SessionRequest createSessionRequest(RestrictionMode restrictionMode) {
        return requestTracker.create(
                SessionManager.get().getSessionId(),
                restrictionMode
        );
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public InitializationParams getInitializationParams() {
        // Always STRICT here, whatever mode is stored.
        SessionRequest sessionRequest = createSessionRequest(RestrictionMode.STRICT);
        return new InitializationParamsImpl(targetingParams, sessionRequest.getParams());
    }

    public void setTargetingParams(@Nullable TargetingParams targetingParams) {
        // Null becomes a fresh TargetingParams, so the field stays non-null as annotated.
        this.targetingParams = targetingParams != null ? targetingParams : new TargetingParams();
    }

    public void addAdRequestListener(AdRequest.AdRequestListener adRequestListener) {
        // Null is ignored; the CopyOnWriteArrayList keeps duplicates, so adding one listener twice
        // stores it twice, and remove drops one occurrence.
        if (adRequestListener == null) {
            return;
        }
        adRequestListeners.add(adRequestListener);
    }

    public void removeAdRequestListener(AdRequest.AdRequestListener adRequestListener) {
        if (adRequestListener == null) {
            return;
        }
        adRequestListeners.remove(adRequestListener);
    }
}
