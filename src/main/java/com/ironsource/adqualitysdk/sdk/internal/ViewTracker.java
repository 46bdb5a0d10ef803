package com.ironsource.adqualitysdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class ViewTracker extends AbstractEventTracker {

    public final WeakHashMap<View, WindowTracker> webViewTrackers = new WeakHashMap<View, WindowTracker>();
    public final WeakHashMap<View, ViewTracker> viewTrackers = new WeakHashMap<View, ViewTracker>();

    public static final String TAG = StringFog.decrypt("", "");

    public final WeakHashMap<View, Boolean> layoutListenedViews = new WeakHashMap<View, Boolean>();

    public ViewTrackingConfig config = new ViewTrackingConfig();

    public final TrackingEventDispatcher dispatcher;
    public final RootListener rootListener;
    public Class windowClass;
    public TrackingContext owner;

    public ViewTracker(JSONObject jsonObject, TrackingContext context) {
        config = new ViewTrackingConfig(jsonObject);
        owner = context;

        dispatcher = new TrackingEventDispatcher(this);
        rootListener = new RootListener(this);
        Dispatcher.getInstance().register(rootListener);
    }

    @Override
    public final String getKey(Object root) {
        Activity activity = (Activity) root;
        return null;
    }

    public final ArrayList<View> pendingViews = new ArrayList<View>();

    public static void scanViews(ViewTracker tracker, ArrayList<View> list) {
        for (int i = 0; i < list.size(); ++i) {
            View v = list.get(i);
            ViewTrackingConfig config = tracker.config;

            if (tracker.owner != null) {
                // When package prefixes are configured, only views from a matching package are tracked
                if (config.ignoredPackages != null && !config.ignoredPackages.isEmpty()) {
                    String packageName = v.getClass().getPackage().getName();
                    boolean matched = false;

                    for (String packagePrefix : config.ignoredPackages) {
                        if (!TextUtils.isEmpty(packagePrefix)) {
                            List<String> parts = Arrays.asList(packagePrefix.split(StringFog.decrypt("", "")));
                            if (parts.size() > 3) {
                                packagePrefix = TextUtils.join(StringFog.decrypt("", ""), parts.subList(0, 3));
                            }
                        } else {
                            packagePrefix = null;
                        }
                        if (!TextUtils.isEmpty(packagePrefix) && packageName.startsWith(packagePrefix)) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        continue;
                    }
                }
                TrackingContext ctx = tracker.owner;
                if (!ctx.mapper.check(ctx.dispatcher2.adSettings, ctx.dispatcher2.adSettings.key,
                        ctx.dispatcher2, Collections.singletonList(v)).isAllowed()) {
                    continue;
                }
            }

            if (config.viewMode) {
                ViewTracker existing = tracker.viewTrackers.get(v);
                if (existing == null) {
                    tracker.viewTrackers.put(v, tracker);
                    tracker.reportShown(new JSONObject(), v, null);
                } else if (config.reportRepeats) {
                    tracker.reportShown(new JSONObject(), v, null);
                }
            } else {
                ArrayList<WebView> found = new ArrayList<WebView>();
                ViewUtils2.findViews(v, WebView.class, null, false, config.maxDepth, config.skipRoot, config.classFilter, found);
                if (v instanceof WebView) {
                    found.add((WebView) v);
                }
                for (WebView webView : found) {
                    if (tracker.viewTrackers.get(webView) == null && webView.getClass().getName().startsWith(config.viewClassPrefix)) {
                        WindowTracker t = new WindowTracker();
                        tracker.webViewTrackers.put(webView, t);
                        String script = config.scriptTag;
                        List<String> prefixes = null;
                        if (!TextUtils.isEmpty(config.urlPrefixesRaw)) {
                            String[] urls = config.urlPrefixesRaw.split(StringFog.decrypt("", ""));
                            prefixes = Arrays.asList(urls);
                        }
                        t.enabled = config.enabled;
                        t.config = new ScriptConfig(script, config.scriptEnabled);
                        t.active = config.active;
                        t.urlPrefixes = prefixes;
                        t.bridge = new TrackerBridge(tracker);
                        t.attachView(webView);
                        t.tag = Integer.toHexString(webView.hashCode());
                        tracker.viewTrackers.put(webView, tracker);
                    }
                }
            }
        }
    }

    public final void stop() {
        listener = null;
        Dispatcher.getInstance().unregister(rootListener);
        HashSet<View> keySet = new HashSet<View>(layoutListenedViews.keySet());
        layoutListenedViews.clear();
        for (View v : keySet) {
            v.removeOnLayoutChangeListener(dispatcher);
        }
    }

    public final void startTracking(View view) {
        try {
            if (windowClass == null) {
                windowClass = Class.forName(config.windowClassName);
            }
            Activity activity = TaskManager2.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            if (!config.ignoredActivities.isEmpty()) {
                Activity viewActivity = ViewUtils2.getActivity(view);
                if (viewActivity != null && config.ignoredActivities.contains(viewActivity.getClass().getName())) {
                    return;
                }
            }

            TaskRunner.execute(new ViewTask(this, activity, view));
        } catch (Throwable e) {
            SdkLogger.logError(TAG, StringFog.decrypt("", "") + config.windowClassName + StringFog.decrypt("", "") + e.getLocalizedMessage());
            stop();
        }
    }
}
