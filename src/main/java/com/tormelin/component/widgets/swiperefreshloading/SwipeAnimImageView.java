/*
 * Image view that relays its own animation start and end events to a single optional
 * AnimationListener, handing it whatever getAnimation returns at that moment. setAnimationListener
 * and the public field write the same reference, so a later call replaces the earlier listener and
 * passing null turns forwarding off.
 */
package com.tormelin.component.widgets.swiperefreshloading;

import android.content.Context;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

class SwipeAnimImageView extends AppCompatImageView {

    public Animation.AnimationListener animationListener;

    public SwipeAnimImageView(Context context) {
        super(context);
    }

    /**
     * Called when animation finishes.
     */
    @Override
    public void onAnimationEnd() {
        // The superclass handling runs first, so the listener is told only after the view has done
        // its own end work.
        super.onAnimationEnd();
        if (null != animationListener) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    /**
     * Called when animation starts.
     */
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (null != animationListener) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }
}
