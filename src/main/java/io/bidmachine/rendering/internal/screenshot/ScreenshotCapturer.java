/*
 * Captures a view's on-screen area by copying pixels from its window into a new bitmap and reports
 * the bitmap or a failure through a CaptureCallback. One shared instance is used. Each early exit
 * calls onFailed once and returns.
 */
package io.bidmachine.rendering.internal.screenshot;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import io.bidmachine.util.ViewUtilsKt;

public final class ScreenshotCapturer {

    public static final ScreenshotCapturer INSTANCE = new ScreenshotCapturer();

    private ScreenshotCapturer() {
    }

    public final void capture(
        View view,
        Handler handler,
        Bitmap.Config bitmapConfig,
        CaptureCallback callback
    ) {
        // The window-based PixelCopy.request used below needs API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callback.onFailed();
            return;
        }

        Window window = ViewUtilsKt.getWindow(view);
        if (window == null) {
            callback.onFailed();
            return;
        }

        Rect viewBounds = ViewUtilsKt.getBounds(view);
        Bitmap destBitmap;
        try {
            // Bitmap creation throws for a zero width or height or when memory runs out, and
            // either case ends in onFailed.
            destBitmap = Bitmap.createBitmap(viewBounds.width(), viewBounds.height(), bitmapConfig);
        } catch (Throwable ignored) {
            callback.onFailed();
            return;
        }

        try {
            // The copy finishes asynchronously, and PixelCopyListener is invoked on the given
            // handler's thread.
            PixelCopy.request(
                window,
                viewBounds,
                destBitmap,
                new PixelCopyListener(callback, destBitmap),
                handler
            );
        } catch (Throwable ignored) {
            callback.onFailed();
        }
    }
}
