/*
 * Finds views inside a NativeAdView by string key, using a Bundle that maps each key to a view id.
 */
package briverio;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class ViewIdResolver {
    public final Bundle idMap;

    public ViewIdResolver(Bundle bundle) {
        this.idMap = bundle;
    }

    public View findView(NativeAdView nativeAdView, String key) {
        // Absent keys return null without calling findViewById.
        if (idMap.containsKey(key)) {
            int viewId = idMap.getInt(key);
            return nativeAdView.findViewById(viewId);
        }
        return null;
    }
}
