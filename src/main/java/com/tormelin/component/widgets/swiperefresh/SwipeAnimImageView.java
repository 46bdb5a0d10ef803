/*
 * Image view that forwards its own animation start and end callbacks to one optional
 * AnimationListener, passing along whatever animation the view currently holds. The listener can
 * be set through setAnimationListener or through the public field. With no listener set, the
 * callbacks run only the superclass behavior.
 */
package com.tormelin.component.widgets.swiperefresh;

import android.content.Context;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

class SwipeAnimImageView extends AppCompatImageView {
    
    public Animation.AnimationListener animationListener;

    public SwipeAnimImageView(Context context) {
        super(context);
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // With no listener the end event is simply not forwarded.
        if (null != animationListener){
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (null != animationListener){
            animationListener.onAnimationStart(getAnimation());
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }
}
