/*
 * Holds one process-wide static switch, false until some code sets it.
 */
package com.tormelin.component.webviewcache.util;

public abstract class WebViewCacheFlags {

    public static boolean enabled;
}
