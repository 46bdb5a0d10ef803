/*
 * Adapts a drawable and a URI into the AdMob native image type, returning both as given with a
 * fixed scale.
 */
package mediation;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

public final class NativeImageAsset extends NativeAd.Image {
    public final Drawable drawable;
    public final Uri imageUri;

    public NativeImageAsset(Drawable drawable, Uri imageUri) {
        this.drawable = drawable;
        this.imageUri = imageUri;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public double getScale() {
        // Fixed at 1.0, so the drawable is reported as unscaled.
        return 1.0;
    }

    @Override
    public Uri getUri() {
        return imageUri;
    }
}
