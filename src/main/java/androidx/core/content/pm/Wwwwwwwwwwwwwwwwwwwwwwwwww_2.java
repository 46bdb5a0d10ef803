/*
 * Creates a platform ShortcutInfo.Builder from a context and an id string, passing both straight
 * to its constructor and setting nothing else.
 */
package androidx.core.content.pm;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static ShortcutInfo.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Context context, String str) {
        return new ShortcutInfo.Builder(context, str);
    }
}
