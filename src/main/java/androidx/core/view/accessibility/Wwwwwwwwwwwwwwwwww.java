/*
 * Builds an AccessibilityNodeInfo.TouchDelegateInfo by passing the given map straight to the
 * platform constructor.
 */
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public final class Wwwwwwwwwwwwwwwwww {

    public static AccessibilityNodeInfo.TouchDelegateInfo Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo( map);
    }
}
