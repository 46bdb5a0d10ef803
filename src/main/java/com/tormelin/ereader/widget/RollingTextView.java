/*
 * Rolls a text from one price to another over one second. setRollingText and its aliases store
 * both texts and show the start at once. startRolling and its aliases find the first number in
 * each text, interpolate on every frame and print the value inside the target's prefix and suffix.
 * finish() shows the exact target and calls the end callback, both when the animation ends and
 * when no animation can run.
 */
package com.tormelin.ereader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A price that rolls from one number to another: the number in the target text ("$4.99") counts
 * from the number in the start text ("$9.99"), keeping the target's prefix, suffix and decimals.
 */
public class RollingTextView extends AppCompatTextView {
    public interface NumberScrollListener {
        void onScrollEnd();
    }

    /**
     * Only digits with an optional fraction match, so "1,299.00" yields just "1"; signs are never
     * part of the number.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");
    private String from = "";
    private String to = "";
    private NumberScrollListener scrollEndCallBack;
    private ValueAnimator animator;

    public RollingTextView(Context context) {
        super(context);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRollingText(String from, String to) {
        // Listeners go before cancel because cancel fires onAnimationEnd, which would otherwise
        // run finish() for the old texts and call the end callback.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        this.from = from == null ? "" : from;
        this.to = to == null ? "" : to;
        setText(this.from);
    }

    public void setScrollNumbers(String from, String to) { setRollingText(from, to); }

    public void setTextAnimated(String from, String to) { setRollingText(from, to); }

    public void setNumbers(String from, String to) { setRollingText(from, to); }

    public NumberScrollListener getScrollEndCallBack() { return scrollEndCallBack; }

    public void setScrollEndCallBack(NumberScrollListener listener) { scrollEndCallBack = listener; }

    /** Rolls to the target text; without [animate], or when either text holds no number, it jumps there. */
    public void startRolling(boolean animate) {
        Matcher start = NUMBER.matcher(from);
        Matcher end = NUMBER.matcher(to);
        // With animate false the matchers are never searched. A text with no digits, including the
        // empty default, also jumps straight to the target.
        if (!animate || !start.find() || !end.find()) {
            finish();
            return;
        }
        BigDecimal a = new BigDecimal(start.group());
        BigDecimal b = new BigDecimal(end.group());
        // Decimals come from the target only: "$4.99" gives group(1) ".99" and scale 2, while "$5"
        // gives scale 0, so every frame is a whole number.
        int scale = end.group(1) == null ? 0 : end.group(1).length() - 1;
        // The prefix and suffix are cut from the target, so "$4.99/mo" gives "$" and "/mo"; the
        // start text's surroundings show only until the first frame.
        String prefix = to.substring(0, end.start());
        String suffix = to.substring(end.end());
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addUpdateListener(va -> {
            // Linear interpolation a + (b - a) * fraction, done in BigDecimal. From 9.99 to 4.99
            // at fraction 0.5 this is 9.99 - 2.500 = 7.490, printed as 7.49 after HALF_UP
            // rounding.
            BigDecimal value = a.add(b.subtract(a).multiply(BigDecimal.valueOf((float) va.getAnimatedValue())));
            setText(prefix + value.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString() + suffix);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the animator is cancelled with this listener still attached.
                finish();
            }
        });
        animator.start();
    }

    public void setRolling(boolean animate) { startRolling(animate); }

    public void startScroll(boolean animate) { startRolling(animate); }

    public void startScrolling(boolean animate) { startRolling(animate); }

    private void finish() {
        setText(to);
        if (scrollEndCallBack != null) scrollEndCallBack.onScrollEnd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only cancel is called here, so the end listener stays attached and a view detached
        // mid-roll still shows the target and calls the end callback.
        if (animator != null) animator.cancel();
    }
}
