/*
 * Turns a PixelCopy completion into a CaptureCallback call, handing over the destination bitmap on
 * success.
 */
package io.bidmachine.rendering.internal.screenshot;

import android.graphics.Bitmap;
import android.view.PixelCopy;

final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    private final CaptureCallback callback;
    private final Bitmap bitmap;

    PixelCopyListener(
        CaptureCallback callback,
        Bitmap bitmap
    ) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // Any other result, such as a timeout or an invalid source, is reported as a failure
        // without the bitmap.
        if (copyResult == PixelCopy.SUCCESS) {
            callback.onCaptured(bitmap);
        } else {
            callback.onFailed();
        }
    }
}
