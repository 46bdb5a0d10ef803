package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {
    public static final String TAG =
            StringFog.decrypt("", "");
    public static final String DATA_KEY =
            StringFog.decrypt("", "");
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final InitListenerAdapter listener;
    public boolean ready = false;
    public final String name;
    public volatile ErrorSink connector;
    public final TaskRegistry taskRegistry;

    public volatile ArrayList sources = new ArrayList<>();

    public final SdkContext sdkContext;

    public final ResultCache resultCache;

    public final ArrayList listeners = new ArrayList<>();

    public final HashMap pending = new HashMap<>();

    public final HashMap results = new HashMap<>();

    public AdSettings adSettings;

    public HashMap params;

    static {
        StringFog.decrypt("", "");
    }

    public ConnectorManager(SdkContext sdkContext,
            EventReporter eventReporter,
            String connectorName, ErrorSink errorSink,
            InitListenerAdapter initListenerAdapter) {
        this.adSettings = AdSettings.getInstance();
        this.params = new HashMap<>();
        this.resultCache = new ResultCache();
        this.sdkContext = sdkContext;

        taskRegistry = new TaskRegistry(TaskRunner.DEFAULT, eventReporter);
        ErrorReporter2.registryRef = new WeakReference<>(taskRegistry);

        ReportListener listener = new ReportListener(this);
        this.taskRegistry.listeners.add(listener);

        name = connectorName;
        connector = errorSink;
        this.listener = initListenerAdapter;
    }

    public static void notifyInitResult(ConnectorManager connectorManager) {
        synchronized (connectorManager) {
            ErrorSink sink = connectorManager.connector;
            if (sink != null) {
                if (sink.isReadyFor(connectorManager.isConnectorAvailable())) {
                    connectorManager.getInitListener().adQualitySdkInitSuccess();
                } else {
                    connectorManager.getInitListener().adQualitySdkInitFailed(
                            ISAdQualityInitError.CONNECTOR_LOAD_TIMEOUT,
                            StringFog.decrypt("",
                                    ""));
                }
            }
        }
    }

    /**
     * Wraps the given entries into a JSON object, with keys in lower case.
     */
    public static JSONObject buildParamsJson(HashMap instance)
            throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject params = new JSONObject();
        for (String key : new HashSet<String>(instance.keySet())) {
            JSONObject placementParams = (JSONObject) instance.get(key);
            params.put(key.toLowerCase(), placementParams);
        }
        result.put(StringFog.decrypt("", ""), params);

        return result;
    }

    public static JSONObject buildConnectorJson(ConnectorManager connectorManager,
            SdkSession sdkSession) {
        String sessionId = sdkSession.adapter.getId();

        JSONObject result = new JSONObject();
        try {
            result.put(SdkStringConstants.KEY_ID, sessionId);
        } catch (JSONException e) {
            SdkLogger.logError(TAG, TAG,
                    StringFog.decrypt("", ""),
                    e, null, false);
        }
        try {
            result.put(SdkStringConstants.KEY_SOURCE_NAME, sdkSession.connector.sourceName);
        } catch (JSONException e) {
            SdkLogger.logError(TAG, TAG,
                    StringFog.decrypt("", ""),
                    e, null, false);
        }

        return result;
    }

    public static HashMap getPending(
            ConnectorManager connectorManager) {
        synchronized (connectorManager) {
            return connectorManager.pending;
        }
    }

    public static List getSources(ConnectorManager connectorManager) {
        synchronized (connectorManager) {
            return connectorManager.sources;
        }
    }

    public static ArrayList getListeners(ConnectorManager connectorManager) {
        synchronized (connectorManager) {
            return connectorManager.listeners;
        }
    }

    public static HashMap getResults(ConnectorManager connectorManager) {
        synchronized (connectorManager) {
            return connectorManager.results;
        }
    }

    public final boolean isSourceReady(String dispatcher) {
        return params.containsKey(dispatcher) &&
                ((SourceState) params.get(dispatcher)).isReadyFor(name);
    }

    public final void reportLoaded(String dispatcher, JSONObject result) {
        ErrorSink sink = connector;
        if (sink != null) {
            TaskRunner.post(new TrackEvent(sink, dispatcher, EventType2.LOADED));
        }

        if (result != null) {
            try {
                result.put(StringFog.decrypt("", ""), true);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    public final void loadAdUnits(String state, List data) {
        if (destroyed.get()) {
            return;
        }
        List<SdkSession> instances;
        if (sources != null) {
            instances = new ArrayList<>(sources);
        } else {
            instances = new ArrayList<>();
        }
        final int sessionCount = instances.size();
        for (int i = 0; i < sessionCount; i++) {
            SdkSession session = instances.get(i);
            final ArrayList sourceList = session.getSourceList();
            int count = sourceList.size();
            for (int j = 0; j < count; j++) {
                Dispatcher2 source = (Dispatcher2) sourceList.get(j);
                String dispatcher = Dispatcher2.PREFIX + state;

                TaskRunner.submit(new SourceLoadTask(source, dispatcher, data));
                TaskRunner.post(
                        new SourceReportTask(source, dispatcher, data));

                SourceTask sourceTask = new SourceTask(source, dispatcher, data);
                try {
                    TaskRunner.execute(new SafeTask(sourceTask));
                } catch (Throwable e) {
                    // failures here are ignored
                }
            }
        }
    }

    public final void initNextSource(Context context,
            LinkedHashMap map, InitCallback callback) {
        // check for remaining entries to connect.
        if (map.size() > 0) {
            String next = (String) map.keySet().iterator().next();
            List sources = (List) map.remove(next);

            String name = (sources != null && !sources.isEmpty() &&
                    sources.get(0) != null)
                    ? ((AbstractAdapter) sources.get(0)).getName()
                    : null;
            if (name != null) {
                ErrorSink sink = connector;
                if (sink != null) {
                    sink.items.put(name, new SinkEntry(name));
                }

                TaskRunner.execute(new InitTask(this, name, context,
                        next, sources, map, callback));

                // Stop here once the SDK is initialized.
                synchronized (this) {
                    if (SdkManager.getInstance().isInitialized()) {
                        return;
                    }
                }
                initNextSource(context, map, callback);
                return;
            } else {
                initNextSource(context, map, callback);
                return;
            }
        }
        // if all entries were processed start finishing stage.
        TaskRunner.enqueue(new FinishTask(callback));
    }

    public final void requestSource(Context context, String instance, String loadMethod,
            AbstractAdapter adapter, final BaseTask mediaRequest) {
        String apiKey = SdkManager.getInstance().getAdapterName();

        Key key = null;
        if (((ConfigManager) SdkManager.getInstance()).jsonConfig.isTestMode()) {
            String settings = ((ConfigManager) SdkManager.getInstance()).jsonConfig
                    .getKeyValue(adapter.getIdentifier());
            if (!TextUtils.isEmpty(settings)) {
                key = new ScopedKey(
                        StringFog.decrypt("", "") + adapter.getIdentifier(),
                        apiKey, settings);
            }
        } else {
            key = new BaseKey(StringFog.decrypt("", "")
                    + adapter.getIdentifier(), apiKey);
        }

        if (key != null) {
            HashMap connectors;
            AdAdapter network = adapter.getAdapter();
            String adId = network.getId();
            synchronized (this) {
                connectors = pending;
            }
            JSONObject entry = new JSONObject();
            try {
                entry.put(SdkStringConstants.KEY_ID, adId);
            } catch (JSONException e) {
                SdkLogger.logError(TAG, TAG,
                        StringFog.decrypt("", ""),
                        e, null, false);
            }
            connectors.put(loadMethod, entry);
            ErrorSink sink = connector;
            if (sink != null) {
                TaskRunner.post(new TrackEvent(sink, loadMethod, EventType2.REQUESTED));
            }

            // start an actual fetch
            String cacheKey = sdkContext.resolveKey(
                    key, new Task(this, context, network, instance,
                            loadMethod, adapter, mediaRequest));

            DelayedRequestTask delayedTask = new DelayedRequestTask(this, context, cacheKey, network, instance,
                    loadMethod, adapter, mediaRequest);

            // No delay when the key is already registered in the context.
            long delay;
            if (!SdkManager.getInstance().isDelayRequired()) {
                String lookupKey = key.getName()
                        .replace(StringFog.decrypt("", ""),
                                StringFog.decrypt("", ""));
                if (sdkContext.registry.lookup(lookupKey) != null) {
                    delay = 0L;
                } else {
                    delay = 2000L;
                }
            } else {
                delay = 2000L;
            }

            TaskRunner.executeDelayed(delayedTask, delay);
        } else {
            TaskRunner.enqueue(mediaRequest);
        }
    }

    public final synchronized ISAdQualityInitListener getInitListener() {
        return listener;
    }

    public final synchronized HashMap getParams() {
        return results;
    }

    /**
     * Pending entries as JSON; an empty object if building it fails.
     */
    public final JSONObject toJson() {
        try {
            HashMap connectors;
            synchronized (this) {
                connectors = pending;
            }
            return buildParamsJson(connectors);
        } catch (JSONException e) {
            SdkLogger.logError(TAG, TAG,
                    StringFog.decrypt("", ""),
                    e, null, false);
        }
        return new JSONObject();
    }

    public final synchronized List getSessions() {
        return sources;
    }

    public final synchronized boolean isConnectorAvailable() {
        return SdkManager.getInstance().isSdkReady()
                && isSdkReady();
    }

    /**
     * Runs only once; schedules cleanup and releases the connector.
     */
    public final synchronized void destroy() {
        if (this.destroyed.getAndSet(true)) {
            return;
        }
        ErrorSink connector = this.connector;
        TaskRunner.enqueue(new DestroyTask(this));
        if (connector != null) {
            TaskRunner.post(new ErrorSinkTask(connector));
        }
        this.connector = null;
    }

    public final synchronized boolean isSdkReady() {
        return SdkManager.getInstance().isInitialized();
    }
}
