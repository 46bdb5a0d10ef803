package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.net.Uri;

import io.bidmachine.util.UrlUtilsKt;

import org.jetbrains.annotations.NotNull;

/**
 * A class to handle creating Play Store URIs from arbitrary Deeplink URIs.
 */
public abstract class PlayStoreLinks {

    /**
     * Builds a {@code https://play.google.com/d} URI with the given Deeplink URI appended to it.
     * @param deepLinkUri to be converted
     * @return a Play Store URI carrying the given Deeplink URI.
     */
    @NotNull
    public static Uri toPlayStoreLink(@NotNull Uri deepLinkUri) {
        return UrlUtilsKt.appendUri(new Uri.Builder()
                .scheme("https")
                .authority("play.google.com")
                .path("/d"), deepLinkUri).build();
    }

}
