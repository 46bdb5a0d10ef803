package com.tormelin.ereader.core.widget.toastcompat;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast whose show() survives a window token that is already gone (BadTokenException), as
 * happens when the screen that asked for it has just closed.
 */
public final class ToastCompat {
    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context, text, duration));
    }

    public void show() {
        try {
            toast.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }
}
