package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class PendingEntry extends BaseEntry implements EntryHandler, View.OnLayoutChangeListener {

    public static final String TAG = StringFog.decrypt("", "");

    public EntryConfig layoutConfig = new EntryConfig();
    public final WeakHashMap<View,Boolean> reportedViews = new WeakHashMap<View, Boolean>();
    public Class viewClass;

    public PendingEntry(JSONObject jsonObject) {
        super(null);
        initConfig(jsonObject);
    }

    public static View findViewByPrefix(View view, String classPrefix) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                View child = vg.getChildAt(i);
                if (child.getClass().getName().startsWith(classPrefix)) {
                    return child;
                }
                View ret = findViewByPrefix(child, classPrefix);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    public final void initConfig(JSONObject jsonObject) {
        EntryConfig base = new EntryConfig(jsonObject);
        baseConfig = base;
        layoutConfig = base;

        try {
            viewClass = Class.forName(layoutConfig.className);
        } catch (ClassNotFoundException e) {
            SdkLogger.log(TAG, StringFog.decrypt("", "") + layoutConfig.className + StringFog.decrypt("", "") + e.getLocalizedMessage());
            return;
        }
        Dispatcher.getInstance().register(this);
    }

    @Override
    public final EventCallback getCallback() {
        return this;
    }

    @Override
    public final void collectViews(Object host, ArrayList<View> list) {
        View view = (View) host;
        ViewUtils2.findViews(view, WebView.class, layoutConfig.classPrefix, true, false, null, layoutConfig.excludeClass, list);
    }

    @Override
    public final WebViewTracker createTracker() {
        return new RootViewTracker();
    }

    @Override
    public final View getView(Object host) {
        return (View) host;
    }

    public static View findViewByClass(View view, Class clazz) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for (int i = 0; i < vg.getChildCount(); ++i) {
                View child = vg.getChildAt(i);
                if (clazz.isAssignableFrom(child.getClass())) {
                    return child;
                }
                View ret = findViewByClass(child, clazz);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    @Override
    public final void attach(View view) {
        View child = findViewByClass(view, viewClass);
        if (child != null) {
            if (!reportedViews.containsKey(child)) {
                reportedViews.put(child, true);
                String tag = Integer.toHexString(child.hashCode());
                reportShown(new JSONObject(), child, tag);
            }
        } else if (!TextUtils.isEmpty(layoutConfig.childPrefix)) {
            View search = findViewByPrefix(view, layoutConfig.childPrefix);
            if (search != null) {
                search.addOnLayoutChangeListener(this);
            }
        }
    }

    @Override
    public final void detach(View view) {
        View child = findViewByClass(view, viewClass);
        if (child != null && reportedViews.remove(child) != null) {
            reportHidden(child);
        }
    }

    @Override
    public final void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        try {
            View child = findViewByClass(view, viewClass);
            if (child != null) {
                if (!reportedViews.containsKey(child)) {
                    reportedViews.put(child, true);
                    String tag = Integer.toHexString(child.hashCode());
                    reportShown(new JSONObject(), child, tag);
                }
                view.removeOnLayoutChangeListener(this);
            }
        } catch (Throwable e) {
            ErrorReporter2.report(PendingEntry.TAG, StringFog.decrypt("", ""), e, false);
        }
    }
}
