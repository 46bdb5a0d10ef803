package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebViewClients {

    public static final String TAG = StringFog.decrypt(
            "",
            ""
    );

    public static boolean initPending = true;
    public static boolean clientHookEnabled = true;
    public static boolean chromeHookEnabled = true;
    public static boolean clientHookDone = false;
    public static boolean chromeHookDone = false;

    public static HookResult clientResult = new HookResult();
    public static HookResult chromeResult = new HookResult();

    public static void initialize(final Context context) {
        if (!initPending) {
            return;
        }

        initPending = false;

        try {
            final WebView webView = new WebView(context);

            final WindowRoot clientProbe =
                    new WindowRoot(null, new ClientDelegate());

            webView.setWebViewClient(clientProbe);

            final ChromeHookClient chromeProbe =
                    new ChromeHookClient(new ChromeDelegate());

            webView.setWebChromeClient(chromeProbe);

            clientResult = probeHook(webView, clientProbe, new ClientProbe());
            chromeResult = probeHook(webView, chromeProbe, new ChromeProbe());

        } catch (final Throwable e) {
            ErrorReporter2.report(
                    TAG,
                    StringFog.decrypt(
                            "",
                            ""
                    ),
                    e,
                    false
            );
        }
    }

    public static ProxyResult invokeProxy(
            final Object target,
            final ProxyTarget proxyTarget,
            final List<String> methodList,
            final int mode
    ) {
        final ReflectionUtils reflection =
                ServiceLocator.get().reflectionUtils;

        final ProxyHandler handler = new ProxyHandler(methodList);

        final ProxyCall call = new ProxyCall();
        final ProxyCallOptions options = call.options;
        options.index = -1;
        call.instance = proxyTarget;
        call.handler = handler;
        options.methodList = methodList;
        options.mode = mode;
        options.targetType = proxyTarget.getClass();
        call.options.handlerType = ProxyHandler.class;

        return reflection.invoke(target, call);
    }

    public static ProxyResult applyHook(
            final WebView webView,
            final ProxyTarget proxyTarget,
            final HookResult hookResult
    ) {
        try {
            if (hookResult.direct || hookResult.nested) {
                final HookSettings primarySettings = getConfig().hookSettings;
                final JSONObject primaryJson = primarySettings.json;
                final String primaryListKey = primarySettings.primaryListKey;
                final List<String> primaryDefault = primarySettings.primaryListDefault;
                final JSONArray primaryArray = primaryJson.optJSONArray(primaryListKey);
                final List<String> primaryList =
                        primaryArray != null ? JsonUtils.toList(primaryArray) : primaryDefault;
                final HookSettings primaryModeSettings = getConfig().hookSettings;

                ProxyResult result = invokeProxy(
                        webView,
                        proxyTarget,
                        primaryList,
                        primaryModeSettings.json.optInt(primaryModeSettings.primaryModeKey, 7)
                );

                if (hookResult.nested && result != null) {
                    final Object nestedValue = ((FieldProxyResult) result).getValue();

                    // the client sits one level deeper when the value is not of the field's own type
                    if (nestedValue != null
                            && !nestedValue.getClass().equals(((FieldProxyResult) result).field.getType())) {
                        final HookSettings nestedSettings = getConfig().hookSettings;
                        final JSONObject nestedJson = nestedSettings.json;
                        final String nestedListKey = nestedSettings.nestedListKey;
                        final List<String> nestedDefault = nestedSettings.nestedListDefault;
                        final JSONArray nestedArray = nestedJson.optJSONArray(nestedListKey);
                        final List<String> nestedList =
                                nestedArray != null ? JsonUtils.toList(nestedArray) : nestedDefault;
                        final HookSettings nestedModeSettings = getConfig().hookSettings;

                        result = invokeProxy(
                                nestedValue,
                                proxyTarget,
                                nestedList,
                                nestedModeSettings.json.optInt(nestedModeSettings.nestedModeKey, 2)
                        );
                    }
                }

                return result;
            }

        } catch (final Throwable e) {
            ErrorReporter2.report(
                    TAG,
                    StringFog.decrypt(
                            "",
                            ""
                    ),
                    e,
                    false
            );
        }

        return null;
    }

    public static HookResult probeHook(
            final WebView webView,
            final HookedClient proxy,
            final ProxyTarget strategy
    ) {
        final HookResult result = new HookResult();

        final HookSettings primarySettings = getConfig().hookSettings;
        final JSONObject primaryJson = primarySettings.json;
        final String primaryListKey = primarySettings.primaryListKey;
        final List<String> primaryDefault = primarySettings.primaryListDefault;
        final JSONArray primaryArray = primaryJson.optJSONArray(primaryListKey);
        final List<String> primaryList =
                primaryArray != null ? JsonUtils.toList(primaryArray) : primaryDefault;
        final HookSettings primaryModeSettings = getConfig().hookSettings;

        final ProxyResult initialResult = invokeProxy(
                webView,
                strategy,
                primaryList,
                primaryModeSettings.json.optInt(primaryModeSettings.primaryModeKey, 7)
        );

        if (initialResult == null) {
            return result;
        }

        final Object nestedValue = ((FieldProxyResult) initialResult).getValue();

        // installed client found directly on the WebView
        if (nestedValue == proxy) {
            result.direct = true;
            return result;
        }

        final HookSettings nestedSettings = getConfig().hookSettings;
        final JSONObject nestedJson = nestedSettings.json;
        final String nestedListKey = nestedSettings.nestedListKey;
        final List<String> nestedDefault = nestedSettings.nestedListDefault;
        final JSONArray nestedArray = nestedJson.optJSONArray(nestedListKey);
        final List<String> nestedList =
                nestedArray != null ? JsonUtils.toList(nestedArray) : nestedDefault;
        final HookSettings nestedModeSettings = getConfig().hookSettings;

        final ProxyResult deepResult = invokeProxy(
                nestedValue,
                strategy,
                nestedList,
                nestedModeSettings.json.optInt(nestedModeSettings.nestedModeKey, 2)
        );

        // installed client found one level below the WebView
        if (deepResult != null && ((FieldProxyResult) deepResult).getValue() == proxy) {
            result.nested = true;
        }

        return result;
    }

    public static synchronized SessionHolder getConfig() {
        return ((ScriptHost) AdNetworkAdapter.getInstance()).sessionHolder;
    }

    public static WebChromeClient createChromeClient(final WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ConfigHolder config = getConfig();
            final JSONObject featureFlags;
            synchronized (config) {
                featureFlags = config.featureFlags;
            }

            if (featureFlags.optBoolean(
                    StringFog.decrypt(
                            "",
                            ""
                    ),
                    true
            )) {
                final Context context = webView.getContext();

                if (chromeHookEnabled) {
                    chromeHookEnabled = false;

                    final WebView probeView = new WebView(context);

                    final ChromeHookClient probe =
                            new ChromeHookClient(new ChromeProbeDelegate());

                    probeView.setWebChromeClient(probe);

                    chromeHookDone =
                            probe == probeView.getWebChromeClient();
                }

                if (chromeHookDone) {
                    return webView.getWebChromeClient();
                }
            }
        }

        initialize(webView.getContext());

        final ProxyResult result = applyHook(
                webView,
                new ChromeProbe(),
                chromeResult
        );

        if (result == null) {
            throw new RuntimeException(
                    StringFog.decrypt(
                            "",
                            ""
                    )
            );
        }

        return (WebChromeClient) ((FieldProxyResult) result).getValue();
    }

    public static WebViewClient createWebViewClient(final WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final ConfigHolder config = getConfig();
            final JSONObject featureFlags;
            synchronized (config) {
                featureFlags = config.featureFlags;
            }

            if (featureFlags.optBoolean(
                    StringFog.decrypt(
                            "",
                            ""
                    ),
                    true
            )) {
                final Context context = webView.getContext();

                if (clientHookEnabled) {
                    try {
                        clientHookEnabled = false;

                        final WebView probeView = new WebView(context);

                        final WindowRoot probe =
                                new WindowRoot(null, new ClientProbeDelegate());

                        probeView.setWebViewClient(probe);

                        clientHookDone =
                                probe == probeView.getWebViewClient();

                    } catch (final Throwable e) {
                        ErrorReporter2.report(
                                TAG,
                                StringFog.decrypt(
                                        "",
                                        ""
                                ),
                                e,
                                false
                        );
                    }
                }

                if (clientHookDone) {
                    return webView.getWebViewClient();
                }
            }
        }

        initialize(webView.getContext());

        final ProxyResult result = applyHook(
                webView,
                new ClientProbe(),
                clientResult
        );

        if (result == null) {
            throw new RuntimeException(
                    StringFog.decrypt(
                            "",
                            ""
                    )
            );
        }

        return (WebViewClient) ((FieldProxyResult) result).getValue();
    }
}
