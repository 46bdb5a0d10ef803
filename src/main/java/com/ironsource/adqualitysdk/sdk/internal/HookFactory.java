package com.ironsource.adqualitysdk.sdk.internal;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HookFactory extends ListUtils {

    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    /**
     * Reads an optional boolean flag at the given index.
     */
    public static boolean isTrue(final ArrayList<Object> list, final int index) {
        return list.size() > index && getAs(list, index, Boolean.class);
    }

    /**
     * Builds a list of the given values followed by the optional extra list.
     */
    public static ArrayList<Object> combineArgs(final HookFactory self, final List<Object> list, final Object[] varArgs) {
        final ArrayList<Object> result = new ArrayList<>(Arrays.asList(varArgs));
        if (list != null) {
            result.addAll(list);
        }
        return result;
    }

    public static WebViewBridge getWebViewBridge(final ArrayList<Object> args) {
        final WebView webView = getAs(args, 0, WebView.class);
        final String sg = StringFog.decrypt("", "");
        final WebViewBridge cached = WebViewBridge.instances.get(webView);
        if (cached != null) {
            return cached;
        }
        final WebViewBridge bridge = new WebViewBridge(webView, sg);
        WebViewBridge.instances.put(webView, bridge);
        return bridge;
    }

    public static Object unwrapProxy(final ArrayList<Object> args) {
        final ProxyMarker marker = getAs(args, 0, ProxyMarker.class);
        if (marker != null) {
            return marker.unwrap();
        }
        return null;
    }

    public static MapperHook createMapperHook(final Dispatcher2 dispatcher, final AdSettings s, final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final ArrayList<Object> hookEntries = new ArrayList<>();
        if (args.size() > 1) {
            hookEntries.addAll(getAs(args, 1, List.class));
        }
        return mapper != null ? new MapperHook(hookEntries, mapper, s, dispatcher) : null;
    }

    public static View.OnClickListener getOnClickListener(final ArrayList<Object> args) {
        return ListenerReflectionHelper.getOnClickListener(getAs(args, 0, View.class));
    }

    public static View.OnTouchListener getOnTouchListener(final ArrayList<Object> args) {
        return ListenerReflectionHelper.getOnTouchListener(getAs(args, 0, View.class));
    }

    public static WebChromeClient getChromeClient(final ArrayList<Object> args) {
        return WebViewClients.createChromeClient(getAs(args, 0, WebView.class));
    }

    public static WebViewClient getWebViewClient(final ArrayList<Object> args) {
        return WebViewClients.createWebViewClient(getAs(args, 0, WebView.class));
    }

    public static boolean isProxyHook(final ArrayList<Object> args) {
        final Object proxy = getAs(args, 0, Object.class);
        final String tag = Tags.TAG;
        return proxy != null && Proxy.isProxyClass(proxy.getClass()) && proxy instanceof ProxyMarker;
    }

    public static void dispatchSessionEvent(final ArrayList<Object> args) {
        final SessionEvent event = getAs(args, 0, SessionEvent.class);
        final SessionState state = SessionState.getInstance();
        TaskRunner.submit(new SessionTask(state, event));
    }

    public static void setClickListener(final ArrayList<Object> args) {
        final View view = getAs(args, 0, View.class);
        final ClickTarget target = getAs(args, 1, ClickTarget.class);
        if (isTrue(args, 2)) {
            final View.OnClickListener current = ListenerReflectionHelper.getOnClickListener(view);
            if (!(current instanceof ClickListenerWrapper)) {
                view.setOnClickListener(new ClickListenerWrapper(current, target));
            }
        } else {
            final ClickForwarder forwarder = new ClickForwarder(target);
            final View.OnClickListener current = ListenerReflectionHelper.getOnClickListener(view);
            if (!(current instanceof ClickListenerWrapper)) {
                view.setOnClickListener(new ClickListenerWrapper(current, forwarder));
            }
        }
    }

    public static void setPlayerCallback(final ArrayList<Object> args) {
        final MediaPlayer mp = getAs(args, 0, MediaPlayer.class);
        final PlayerCallback callback = getAs(args, 1, PlayerCallback.class);
        if (isTrue(args, 2)) {
            ListenerReflectionHelper.wrapCompletionListener(mp, callback);
        } else {
            ListenerReflectionHelper.wrapCompletionListener(mp, new PlayerCallbackWrapper(callback));
        }
    }

    public static void setInfoListener(final ArrayList<Object> args) {
        final MediaPlayer mp = getAs(args, 0, MediaPlayer.class);
        final InfoCallback listener = getAs(args, 1, InfoCallback.class);
        if (isTrue(args, 2)) {
            ListenerReflectionHelper.wrapInfoListener(mp, listener);
        } else {
            ListenerReflectionHelper.wrapInfoListener(mp, new InfoWrapper(listener));
        }
    }

    public static void setPlayerListener(final ArrayList<Object> args) {
        final MediaPlayer mp = getAs(args, 0, MediaPlayer.class);
        final PlayerListener listener = getAs(args, 1, PlayerListener.class);
        if (isTrue(args, 2)) {
            ListenerReflectionHelper.wrapPreparedListener(mp, listener);
        } else {
            ListenerReflectionHelper.wrapPreparedListener(mp, new PlayerEventForwarder(listener));
        }
    }

    public static void setSeekListener(final ArrayList<Object> args) {
        final MediaPlayer mp = getAs(args, 0, MediaPlayer.class);
        final MediaPlayerCallback callback = getAs(args, 1, MediaPlayerCallback.class);
        if (isTrue(args, 2)) {
            ListenerReflectionHelper.wrapSeekCompleteListener(mp, callback);
        } else {
            ListenerReflectionHelper.wrapSeekCompleteListener(mp, new SeekWrapper(callback));
        }
    }

    public static void setTouchListener(final ArrayList<Object> args) {
        final View view = getAs(args, 0, View.class);
        final TouchListener listener = getAs(args, 1, TouchListener.class);
        if (isTrue(args, 2)) {
            final View.OnTouchListener current = ListenerReflectionHelper.getOnTouchListener(view);
            if (!(current instanceof TouchHolder)) {
                view.setOnTouchListener(new TouchHolder(current, listener));
            }
        } else {
            final TouchListenerWrapper wrapper = new TouchListenerWrapper(listener);
            final View.OnTouchListener current = ListenerReflectionHelper.getOnTouchListener(view);
            if (!(current instanceof TouchHolder)) {
                view.setOnTouchListener(new TouchHolder(current, wrapper));
            }
        }
    }

    public static void initWebViewClients(final ArrayList<Object> args) {
        final WebViewBridge bridge = getAs(args, 0, WebViewBridge.class);
        final WeakViewHolder webView = bridge.viewRef;
        new PromptWebChromeClient(bridge);
        final WebView inner = (WebView) webView.webViewRef.get();
        if (inner != null) {
            try {
                WebViewClients.createChromeClient(inner);
            } catch (final Exception e) {
                ErrorReporter2.report(
                        WeakViewHolder.TAG,
                        StringFog.decrypt("", ""),
                        e,
                        false);
            }
        }
    }

    public static void resetWebViewBridge(final ArrayList<Object> args) {
        final WebViewBridge bridge = getAs(args, 0, WebViewBridge.class);
        bridge.reset();
    }

    public static void dispatchCallbackRegistration(final ArrayList<Object> args) {
        final SessionEvent callbackType = getAs(args, 0, SessionEvent.class);
        final SessionState state = SessionState.getInstance();
        TaskRunner.submit(new CallbackRegistrationTask(state, callbackType));
    }

    // ==================================================
    // Génération de proxies
    // ==================================================

    /**
     * Wraps the target in a dynamic proxy that also implements ProxyMarker,
     * retrying with the interface's class loader if the context class loader fails.
     */
    public final Object createProxy(final Dispatcher2 dispatcher, final ArrayList<Object> args) {
        final Class<?> iface = getAs(args, 0, Class.class);
        final Object target = getAs(args, 1, Object.class);
        final boolean swap = args.size() > 2 ? getAs(args, 2, Boolean.class) : false;
        final String name = args.size() > 3 ? getAs(args, 3, String.class) : iface.getSimpleName();

        final Interceptor2 filter = new Interceptor2(
                this,                // HookFactory
                name,                // name
                swap,                // swap
                dispatcher           // event dispatcher
        );

        Object result = target;
        final String tag = Tags.TAG;
        try {
            result = Proxy.newProxyInstance(
                    Thread.currentThread().getContextClassLoader(),
                    new Class[]{iface, ProxyMarker.class},
                    new ProxyInvocationHandler(target, filter));
        } catch (final Throwable e) {
            ErrorReporter2.report(
                    Tags.TAG,
                    StringFog.decrypt("", ""),
                    e,
                    true);
            try {
                result = Proxy.newProxyInstance(
                        iface.getClassLoader(),
                        new Class[]{iface, ProxyMarker.class},
                        new ProxyInvocationHandler(target, filter));
            } catch (final Throwable t) {
                ErrorReporter2.report(
                        Tags.TAG,
                        StringFog.decrypt("", ""),
                        t,
                        true);
            }
        }

        return result;
    }

    public final ForwardingHook createForwardingHook(final Dispatcher2 dispatcher,
                                                     final AdSettings s,
                                                     final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);
        final boolean enabled = isTrue(args, 2);

        return new ForwardingHook(this, mapper, dispatcher, s, rules, enabled);
    }

    public final PlayerEventHandler createPlayerEventHandler(final Dispatcher2 dispatcher,
                                                             final AdSettings s,
                                                             final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);
        return new PlayerEventHandler(this, mapper, s, dispatcher, rules);
    }

    public final ViewHook createViewHook(final Dispatcher2 dispatcher,
                                         final AdSettings settings,
                                         final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);
        return new ViewHook(this, mapper, settings, dispatcher, rules);
    }

    public final MediaHook createMediaHook(final Dispatcher2 dispatcher,
                                           final AdSettings settings,
                                           final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);
        return new MediaHook(this, mapper, settings, dispatcher, rules);
    }

    public final PlayerReadyDispatcher createPlayerReadyDispatcher(final Dispatcher2 dispatcher,
                                                                   final AdSettings s,
                                                                   final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);
        return new PlayerReadyDispatcher(this, mapper, s, dispatcher, rules);
    }


    public final TransitionHook createTransitionHook(final Dispatcher2 dispatcher,
                                                     final AdSettings s,
                                                     final ArrayList<Object> args) {
        final Mapper entryMapper = getAs(args, 0, Mapper.class);
        final Mapper exitMapper = getAs(args, 1, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 2);
        final boolean track = isTrue(args, 3);

        return new TransitionHook(
                this,                // HookFactory
                entryMapper,         // entryMapper
                exitMapper,          // exitMapper
                rules,               // rules
                track,               // tracking
                s,                   // adSettings
                dispatcher           // eventDispatcher
        );
    }

    public final ClickHook createClickHook(final Dispatcher2 dispatcher,
                                           final AdSettings s,
                                           final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);
        final boolean subtree = isTrue(args, 2);

        return new ClickHook(this, mapper, dispatcher, s, rules, subtree);
    }

    public final NavHook createNavHook(final Dispatcher2 dispatcher,
                                       final AdSettings s,
                                       final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);

        return new NavHook(this, mapper, s, dispatcher, rules);
    }

    public final StateHook createStateHook(final Dispatcher2 dispatcher,
                                           final AdSettings s,
                                           final ArrayList<Object> args) {
        final Mapper mapper = getAs(args, 0, Mapper.class);
        final List<Object> rules = ListUtils.getList(args, 1);

        return new StateHook(this, mapper, s, dispatcher, rules);
    }

}
