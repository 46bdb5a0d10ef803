package androidx.media.app;

import android.app.Notification;

/**
 * A factory class for creating media notification styles.
 */
public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    /**
     * Returns a new platform style on every call, so callers never share style state.
     */
    public static Notification.DecoratedMediaCustomViewStyle Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
