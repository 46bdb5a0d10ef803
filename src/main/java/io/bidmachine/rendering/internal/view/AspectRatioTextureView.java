/*
 * A TextureView that shrinks one side of its measured size so its content keeps a set
 * width-to-height ratio. A new nonzero ratio requests a layout, and onMeasure then turns the size
 * the parent allowed into exact sizes.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {

    public float aspectRatio;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0f) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Shrink one side so the view keeps the video's aspect ratio
        float videoPresentationRatio = aspectRatio / ((float) width / height) - 1;
        // A positive value means the ratio is wider than the view, so height shrinks. For example,
        // a ratio of 1.778 in a 1080×1920 view gives 2.16, and the height becomes 607.
        if (videoPresentationRatio > 0) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

    public void setVideoAspectRatio(float aspectRatio) {
        // Zero and unchanged ratios are ignored, so layout is requested only on a real change.
        if (aspectRatio != 0f && this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
