/*
 * Shows a single image inside a RelativeLayout. The constructor adds one ImageView that fills the
 * container and is centered. showImage makes that view visible and passes it to internal.c, and
 * releaseBitmap removes the view, recycles its bitmap and clears it. The NativeVideoListener is
 * only stored and returned here.
 */
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vungle.ads.internal.o1;
import com.vungle.ads.nativead.NativeVideoListener;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NativeImageContainer extends RelativeLayout {

    public final o1 internal;

    public ImageView imageView;

    public NativeVideoListener nativeVideoListener;

    public NativeImageContainer(Context context, o1 internal) {
        super(context);
        this.internal = internal;
        ImageView imageView = new ImageView(context);
        this.imageView = imageView;

        LayoutParams imageLayoutParams = new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        imageLayoutParams.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setAdjustViewBounds(true);
        addView(imageView);
    }

    public void showImage(Context context) {
        ImageView imageView = this.imageView;
        // The image view may be null because the setter accepts null.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        // Called even when the image view is null, in which case null is passed.
        internal.c(this.imageView);
        requestLayout();
    }

    public final @Nullable ImageView getImageView$vungle_ads_release() {
        return this.imageView;
    }

    public final @NotNull o1 getInternal() {
        return this.internal;
    }

    public final @Nullable NativeVideoListener getNativeVideoListener() {
        return this.nativeVideoListener;
    }

    public final void setImageView$vungle_ads_release(@Nullable ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setNativeVideoListener(@Nullable NativeVideoListener nativeVideoListener) {
        this.nativeVideoListener = nativeVideoListener;
    }

    public void releaseBitmap() {
        // Children are removed before the bitmap is recycled, so the view is already out of the
        // layout when its bitmap is recycled.
        removeAllViews();
        // The Kotlin Result values are discarded, so any Throwable from reading or recycling the
        // bitmap is swallowed and cleanup goes on.
        try {
            Result.Companion companion = Result.Companion;
            Drawable drawable = null;
            ImageView imageView = this.imageView;
            if (imageView != null) {
                drawable = imageView.getDrawable();
            }
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Checking isRecycled avoids recycling the same bitmap twice when release runs
                // again.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            Result.constructor_impl(Unit.INSTANCE);
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            Result.constructor_impl(ResultKt.createFailure(throwable));
        }
        // Runs outside the try, so the drawable is cleared even when recycling threw.
        ImageView imageView = this.imageView;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
