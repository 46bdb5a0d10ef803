package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.util.Executable;
import io.bidmachine.util.UrlUtilsKt;

import org.jetbrains.annotations.NotNull;

/**
 * An interface responsible for determining whether this DeeplinkProcessor is able to open a given Deeplink URI and then actually open it.
 */
public interface DeeplinkProcessor {

    /**
     * Returns true if a given Deeplink URI can be handled, false otherwise.
     *
     * @param uri The Deeplink to be processed
     * @return true if this processor is able to handle the input Deeplink
     */
    boolean canHandle(@NotNull Uri uri);

    /**
     * Attempts to open the input DeepLink intent.
     *
     * @param context  valid {@code Context} to attempt initiating an Intent with
     * @param uri      to be opened
     * @param callback to emit the result to
     */
    void openDeeplink(@NotNull Context context, @NotNull Uri uri,
                      @NotNull Executable callback);

    /**
     * Convenience method to convert input URLs into Uri objects, then rely on the main {@code openDeeplink} method for processing.
     *
     * @param context  valid {@code Context} to attempt initiating an Intent with
     * @param url      of the Uri to be opened
     * @param callback to emit the result to
     */
    default void processUrl(@NotNull Context context, @NotNull String url,
                            @NotNull Executable callback) {
        // The string is turned into a Uri first, so every URL goes through the same openDeeplink
        // path as a Uri would.
        openDeeplink(context, UrlUtilsKt.toUri(url), callback);
    }
}
