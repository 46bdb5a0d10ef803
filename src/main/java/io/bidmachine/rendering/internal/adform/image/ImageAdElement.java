/*
 * Shows one image creative inside an ImageView. startLoading first requests a bitmap for the media
 * source in the element params and then starts the broken-creative detector. It next issues a
 * second request, built from the resource's Base64 or URL source, or from the fallback media when
 * there is no resource source. Each request gets its own BitmapCallback. The callback puts the
 * bitmap into the view on success or reports a load error to the listener on failure. Each
 * successful result replaces the image currently shown.
 */
package io.bidmachine.rendering.internal.adform.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.Repository;
import io.bidmachine.rendering.internal.adform.AdElementListener;
import io.bidmachine.rendering.internal.adform.BaseAdElementView;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.Base64ResourceSource;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.model.MediaSource;
import io.bidmachine.rendering.model.Resource;
import io.bidmachine.rendering.model.ResourceSource;
import io.bidmachine.rendering.model.UrlResourceSource;

public final class ImageAdElement extends BaseAdElementView {

    /**
     * Created in the constructor; getView returns it, and every successful load sets its bitmap.
     */
    @NonNull
    public final ImageView imageView;

    public ImageAdElement(@NonNull Context context,
                          @NonNull Object id,
                          @NonNull Repository repository,
                          @NonNull AdElementParams adElementParams,
                          @NonNull AdElementListener adElementListener,
                          @NonNull AdEventListener adEventListener,
                          @NonNull BrokenCreativeDetector detector) {
        super(context, id, repository, adElementParams, adElementListener, adEventListener, detector);

        imageView = new ImageView(context);
    }

    @NonNull
    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void startLoading() {
        MediaSource.Companion companion = MediaSource.Companion;
        // loadImage ignores a null source, so a factory result of null here issues no request and
        // raises no error.
        loadImage(companion.fromParams(getAdElementParams().getMediaSource()));

        // The detector is started with this element after the params request and before any
        // resource or fallback request.
        getDetector().start(this);

        Resource resource = getAdElementParams().getResource();
        // A missing resource and a resource without a source are treated alike and both lead to
        // the fallback branch.
        ResourceSource source = resource == null ? null : resource.getSource();
        if (source != null) {
            if (source instanceof Base64ResourceSource) {
                loadImage(companion.fromBase64(((Base64ResourceSource) source).getBase64Data()));
            } else if (source instanceof UrlResourceSource) {
                loadImage(companion.fromUrl(((UrlResourceSource) source).getUrl()));
            } else {
                // An unsupported source type only produces a warning naming its class; no fallback
                // load is attempted in that case.
                reportWarning("Invalid resource type (" + source.getClass().getSimpleName() + "), it should be Base64ResourceSource or UrlResourceSource");
            }
        } else {
            loadImage(companion.fromFallback(getAdElementParams().getFallbackMedia()));
        }
    }

    public final void loadImage(@Nullable MediaSource mediaSource) {
        if (mediaSource != null) {
            // Uses the application context and a fresh callback per call, so concurrent requests
            // report independently.
            getRepository().load(mediaSource, getAppContext(), new BitmapCallback());
        }
    }

    public final class BitmapCallback implements Repository.ResultCallback<Bitmap> {

        @Override
        public void onSuccess(Bitmap result) {
            showBitmap(result);
        }

        @Override
        public void onError(Error error) {
            // Failures are reported as load errors against this element; the view keeps whatever
            // image it already had.
            getListener().onLoadError(ImageAdElement.this, error);
        }

        public void showBitmap(Bitmap bitmap) {
            // Replaces any bitmap set by an earlier request.
            imageView.setImageBitmap(bitmap);
        }
    }
}
