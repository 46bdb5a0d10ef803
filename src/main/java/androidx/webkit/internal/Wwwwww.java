/*
 * Builds a new Android TracingConfig.Builder on each call, so callers never share one.
 */
package androidx.webkit.internal;

import android.webkit.TracingConfig;

public final class Wwwwww {
    public static TracingConfig.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new TracingConfig.Builder();
    }
}
