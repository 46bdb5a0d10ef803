package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter
{
    public static final String TAG = StringFog.decrypt("",
            "");
    public static final String PREFS_NAME = StringFog.decrypt("",
            "");
    public static final String KEY_SAVED_CONFIG = StringFog.decrypt("",
            "");
    public static final String KEY_SESSION_COUNT = StringFog.decrypt("",
            "");
    public static final String KEY_INSTALL_ID = StringFog.decrypt("",
            "");

    public DialogState dialogState;
    public StorageListener storageListener;
    public boolean paused;
    public final ArrayList<SessionListener> sessionListeners = new ArrayList<>();
    public final ArrayList<EventFilter> eventFilters = new ArrayList<>();
    public final EventListener eventListener;
    public final Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public final LoadListener loadListener;
    public final Context appContext;
    public final TaskData taskData;
    public final NetworkManager networkManager;
    public final ConnectivityReceiver connectivityMonitor;
    public boolean receiverActive;
    public final Handler workerHandler;
    public final SendQueue sendQueue;
    public boolean eventsEnabled;
    public final String appKey;

    public EventReporter(Context context,
                         ReleaseInfoBuilder releaseInfoBuilder,
                         LoadListener loadListener,
                         boolean optOut,
                         String appKey,
                         EventListener eventListener) {
        this.eventListener = eventListener;

        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Install our own handler for uncaught exceptions; the previous one is kept above
        ExceptionForwarder exceptionHandler = new ExceptionForwarder(this);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        this.loadListener = loadListener;

        PrefsStore prefsStore = new PrefsStore(context, StringFog.decrypt("",
                ""),
                StringFog.decrypt("",
                        ""));
        taskData = new TaskData(prefsStore,
                StringFog.decrypt("",
                        ""),
                StringFog.decrypt("",
                        ""));

        int storedSessionCount = 0;
        String str = prefsStore.getString(KEY_SESSION_COUNT);
        if (!TextUtils.isEmpty(str)) {
            storedSessionCount = Integer.parseInt(str);
        }
        storedSessionCount += 1;
        prefsStore.putString(KEY_SESSION_COUNT, storedSessionCount + "");

        String installed = prefsStore.getString(KEY_INSTALL_ID);
        if (TextUtils.isEmpty(installed)) {
            installed = UUID.randomUUID().toString();
            prefsStore.putString(KEY_INSTALL_ID, installed);
        }

        ConfigManager configManager = (ConfigManager)AdManager.getInstance();
        String lastUpdated = configManager.storage.getString(ConfigManager.KEY_LAST_CONFIG_TIME);
        long lastUpdateConfigTime = 0;
        if (!TextUtils.isEmpty(lastUpdated)) {
            lastUpdateConfigTime = Long.parseLong(lastUpdated);
        }

        networkManager = new NetworkManager(context, releaseInfoBuilder, storedSessionCount, installed, lastUpdateConfigTime);

        connectivityMonitor = new ConnectivityReceiver(context);

        this.receiverActive = false;

        // Worker thread and handler used for processing the send queue
        HandlerThread processQueueThread = new HandlerThread(StringFog.decrypt("",
                ""));
        processQueueThread.start();
        Looper processQueueLooper = processQueueThread.getLooper();
        workerHandler = new Handler(processQueueLooper);

        sendQueue = new SendQueue(storedSessionCount);

        this.eventsEnabled = !optOut;
        this.appKey = appKey;

        this.appContext = context;

        synchronized (this) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.postDelayed(new StartSessionTask(this), 0);
        }

        init();
    }

    public static void sendEvents(EventReporter manager, ArrayList<JsonEntry> entries, ReportCallback reportCallback) {
        JSONArray eventsArr = new JSONArray();

        for (JsonEntry entry : entries) {
            JSONObject json;
            synchronized (entry) {
                json = entry.holder.json;
            }

            if (!json.has(StringFog.decrypt("", ""))) {
                try {
                    json.put(StringFog.decrypt("", ""), json.optLong(EventFields.TIMESTAMP));
                } catch (JSONException e) {
                    // no-op
                }
            }

            if (manager.sendQueue.isStale(json)) {
                manager.taskData.storeEntry(entry.holder, null);
            }

            eventsArr.put(json);
        }

        NetworkManager networkManager = manager.networkManager;
        boolean networkAvailable = manager.connectivityMonitor.receiver.isNetworkAvailable();
        BatchSendTask batchSendTask = new BatchSendTask(manager, eventsArr, entries, reportCallback);
        networkManager.handler.post(new SendBatchRunnable(networkManager, networkAvailable, eventsArr, batchSendTask));
    }

    public static void trySend(EventReporter manager) {
        synchronized (manager) {
            if (manager.isActive() && !TextUtils.isEmpty(manager.networkManager.session.getSessionId())&& !manager.isPaused()) {

                manager.pause();

                SdkLogger.logDebug(TAG,
                        StringFog.decrypt("",
                                ""));

                TaskData taskData = manager.taskData;
                int maxRetries = manager.getRemoteConfig().getMaxRetries();
                FlushCallback flushCallback = new FlushCallback(manager);
                PrefsStore.getHandler().post(new LoadItemsTask(taskData, maxRetries, flushCallback));
            }
        }
    }

    /**
     * Resume sending
     */
    public static void resumeSending(EventReporter manager) {
        synchronized (manager) {
            manager.paused = false;
        }
    }

    /**
     * Flush the pending events
     *
     * @param immediate true to reschedule the send task right away, false to post a flush of the stored items
     */
    public final synchronized void flush(boolean immediate) {
        if (immediate) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.postDelayed(new StartSessionTask(this), 0);
        } else
            PrefsStore.getHandler().post(new FlushItemsTask(taskData, new ManagerHolder(this)));
    }

    public final void stripIgnoredFields(JSONObject json) {
        SettingsBase settings = getRemoteConfig();
        ConfigSection section = settings.section;
        JSONObject sectionData = section.data;
        String ignoredKey = section.ignoredKey;
        List fieldsToIgnore = new ArrayList<>();
        JSONArray ignoredArray = sectionData.optJSONArray(ignoredKey);
        if (ignoredArray != null) {
            fieldsToIgnore = JsonUtils.toStringList(ignoredArray);
        }
        JSONObject settingsJson;
        synchronized (settings) {
            settingsJson = settings.json;
        }
        String extraKey = StringFog.decrypt("", "");
        List emptyList = new ArrayList<>();
        JSONArray extraArray = settingsJson.optJSONArray(extraKey);
        fieldsToIgnore.addAll(extraArray != null ? JsonUtils.toStringList(extraArray) : emptyList);

        for (String key : (List<String>) fieldsToIgnore) {
            json.remove(key);
        }
    }

    public final void sendEventWithCallback(String eventName, JSONObject event, JSONObject processData, RegistryCallback registryCallback) {
        SdkLogger.logJson(TAG, TAG, FogConcat.concat("", "",
                FogStringBuilder.appendTo("", "",
                        new StringBuilder(), eventName)), event, true);
        try {
            if (!getRemoteConfig().getDisabledEvents().contains(eventName)) {
                SdkLogger.logDebug(TAG, StringFog.decrypt("",
                        "")
                        + eventName);
                NetworkStateReceiver receiver = connectivityMonitor.receiver;
                boolean networkAvailable;
                synchronized (receiver) {
                    networkAvailable = receiver.networkAvailable;
                }
                networkManager.sendEvent(eventName, event, processData, networkAvailable, new EventSendCallback(this, registryCallback));
            } else {
                SdkLogger.logDebug(TAG,
                        StringFog.decrypt("",
                                "")
                                + eventName + StringFog.decrypt("",
                                ""));
            }
        } catch (Exception e) {
            ErrorReporter2.reportError(TAG, StringFog.decrypt("",
                            ""), e, false,
                    false, true);
        }

    }

    public final void sendEvent(String eventName, JSONObject event) {
        sendEventWithCallback(eventName, event, null, null);
    }

    public final synchronized void addSessionListener(SessionListener sessionListener) {
        sessionListeners.add(sessionListener);
    }

    public final synchronized void addEventFilter(EventFilter filter) {
        eventFilters.add(filter);
    }

    public final synchronized ConfigSettings getRemoteConfig() {
        ConfigManager configManager = (ConfigManager)AdManager.getInstance();
        return configManager.configSettings;
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    public final void notifySessionListeners(JSONObject data) {
        LoggerSettings loggerSettings = LoggerSettings.getInstance();
        if (!loggerSettings.isLoggingEnabled()) {
            return;
        }

        ArrayList<SessionListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(sessionListeners);
        }
        TaskRunner.post(new NotifyListenersTask(copy, data));
    }

    public final synchronized boolean isActive() {
        return receiverActive;
    }

    public final void startSession() {
        try {
            this.eventsEnabled = true;
            TaskRunner.execute(new InitTask(this));
            cancelPendingSends();
        } catch (Exception e) {
            ErrorReporter2.reportException(EventReporter.TAG,
                    StringFog.decrypt("",
                            ""),
                    e,
                    false);
            return;
        }
    }

    public final void cancelPendingSends() {
        synchronized (this) {
            if (workerHandler != null)
                workerHandler.removeCallbacksAndMessages(null);
            flush(true);
        }
    }

    public final void init() {
        StorageListener listener = storageListener = new StorageListener(this);
        NetworkStateReceiver receiver = connectivityMonitor.receiver;
        synchronized (receiver) {
            receiver.listeners.add(listener);
        }
        dialogState = new DialogState(new DialogCallback(this));
        TaskCallback callback = new TaskCallback(this);
        // Register task callback
        TaskManager2.getInstance().addCallback(callback);

        ConfigManager configManager = (ConfigManager) AdManager.getInstance();
        ConfigLoadCallback configLoadCallback = new ConfigLoadCallback(this);
        Handler configHandler = configManager.handler;
        if (configHandler != null) {
            configHandler.post(new ConfigUpdateTask(configManager, configLoadCallback));
        }
    }

    public final synchronized void pause() {
        paused = true;
    }

    public final synchronized void release() {
        receiverActive = false;
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        ConnectivityReceiver monitor = connectivityMonitor;
        NetworkStateReceiver receiver = monitor.receiver;
        receiver.context.unregisterReceiver(receiver);
        monitor.released = true;
        unregisterStorageListener();
    }

    public final void unregisterStorageListener() {
        StorageListener listener = storageListener;
        if (listener != null) {
            NetworkStateReceiver receiver = connectivityMonitor.receiver;
            synchronized (receiver) {
                receiver.listeners.remove(listener);
            }
        }
        dialogState.dispose();
        dialogState = null;
    }
}
