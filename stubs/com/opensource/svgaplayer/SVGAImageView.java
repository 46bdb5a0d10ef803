// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the view that plays an animation. The stand-in draws
// nothing: a started animation finishes at once (callback onFinished on the next frame).
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback mCallback;
    private final Runnable mFinish = () -> {
        if (mCallback != null) mCallback.onFinished();
    };

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGACallback getCallback() {
        return mCallback;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    /**
     * The item is dropped in this stub, unlike SVGAPlayer, which draws it.
     */
    public void setVideoItem(SVGAVideoEntity videoItem) {
    }

    public void startAnimation() {
        removeCallbacks(mFinish);
        post(mFinish);
    }

    public void stopAnimation() {
        removeCallbacks(mFinish);
    }
}
