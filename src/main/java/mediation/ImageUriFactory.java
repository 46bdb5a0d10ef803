/*
 * Makes an image URI from a fixed prefix plus the image's hash code.
 */
package mediation;

import android.net.Uri;

import com.yandex.mobile.ads.nativeads.NativeAdImage;

public final class ImageUriFactory {
    public static Uri toUri(NativeAdImage image) {
        return Uri.parse("admob.image.url." + image.hashCode());
    }
}
