/*
 * Builds a horizontal row with a square icon and, when internal.w() is true, a second image, and
 * pins that row to one corner of a FrameLayout. attachTo must run before anything shows: it moves
 * the view into the parent, rebuilds its children, sets the corner gravity, sends icon clicks to
 * internal.x() and hands both images to internal for filling. release clears the children and
 * images once and detaches the view.
 */
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vungle.ads.internal.o1;
import com.vungle.ads.internal.util.a0;

public final class AdInfoView extends LinearLayout {

    /**
     * Also used as the height of the whole row and of the extra image, so every part shares one
     * height; computed once from the context through a0.a.
     */
    public final int iconSize;
    public final int iconMargin;

    public final ImageView iconView;
    public ImageView extraImageView;
    public boolean released;

    public AdInfoView(Context context) {
        super(context);
        iconSize = a0.a(context, 20);
        iconMargin = a0.a(context, 4);
        ImageView imageView = new ImageView(context);

        imageView.setLayoutParams(new LayoutParams(iconSize, iconSize));
        iconView = imageView;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * @param position 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right; any other value top-right
     */
    public final void attachTo(FrameLayout parent, int position, o1 internal) {
        // A view can have only one parent, so addView would throw if this view were still attached
        // elsewhere.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this);

        // Clears children from any earlier attach so the icon and extra image are never added
        // twice.
        removeAllViews();

        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, iconSize);
        // For example, position 3 gives END|BOTTOM, and an out-of-range 7 falls to the default
        // END|TOP.
        switch (position) {
            case 0:
                l.gravity = Gravity.START | Gravity.TOP;
                break;
            case 1:
                l.gravity = Gravity.END | Gravity.TOP;
                break;
            case 2:
                l.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case 3:
                l.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            default:
                l.gravity = Gravity.END | Gravity.TOP;
                break;
        }

        setLayoutParams(l);

        addView(iconView);
        iconView.setOnClickListener(view -> onIconClicked(internal, view));
        internal.d(iconView);

        if (internal.w()) {
            ImageView imageView = extraImageView;
            // The extra image is created once and reused on later attaches until release sets it
            // to null.
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                extraImageView = imageView;
            }

            ViewGroup.LayoutParams extraImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize);

            // The icon stays at the screen edge. For left positions 0 and 2 the extra image is
            // appended after it with a start margin; for right positions it is inserted at index 0
            // with an end margin.
            if (position == 0 || position == 2) {
                ((MarginLayoutParams) extraImageParams).setMarginStart(iconMargin);
                addView(imageView, extraImageParams);
            } else {
                ((MarginLayoutParams) extraImageParams).setMarginEnd(iconMargin);
                addView(imageView, 0, extraImageParams);
            }

            internal.a(imageView);
        }

        parent.requestLayout();
    }

    public static final void onIconClicked(o1 internal, View view) {
        internal.x();
    }

    public final void release() {
        // The flag makes release run only once; later calls do nothing.
        if (!released) {
            released = true;
            removeAllViews();
            ImageView imageView = iconView;
            imageView.setImageDrawable(null);
            ImageView extraImageView = this.extraImageView;
            if (extraImageView != null) {
                extraImageView.setImageDrawable(null);
            }
            this.extraImageView = null;
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
