/*
 * A FrameLayout that inflates a native ad layout into itself, caches its child views once
 * inflation finishes, and fills them from a NativeAd. onFinishInflate must have run before
 * setNativeAd, because setNativeAd uses the cached views without null checks. setNativeAd copies
 * the ad's text and images into the views and registers each view with the NativeAdView under its
 * asset role. It then hands the ad to that NativeAdView. The secondary line shows store or
 * advertiser text, unless a positive star rating replaces it with the rating bar.
 */
package com.tormelin.ereader.ui.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.app.ereader.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class BookshelfItemAdmobAdTemplateView extends FrameLayout {

    public NativeAd nativeAd;

    public NativeAdView nativeAdView;
    public MediaView mediaView;
    public TextView bodyView, primaryView, secondaryView, adNotificationView;
    public Button callToActionButton;
    public ImageView iconView;
    public RatingBar ratingBar;
    public FrameLayout backgroundView;

    public BookshelfItemAdmobAdTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    public final void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookshelf_item_admob_ad_template_view, this);
    }

    /**
     * True only when the store is non-empty and the advertiser is empty. When both are set it
     * returns false, so setNativeAd shows the advertiser instead; nativeAd must be non-null.
     */
    public final boolean isStoreOnly(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    /**
     * The cached fields stay null until this runs, and it runs only when this view is itself
     * inflated from XML.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nativeAdView = findViewById(R.id.native_ad_view);
        mediaView = findViewById(R.id.media_view);
        bodyView = findViewById(R.id.body);
        callToActionButton = findViewById(R.id.cta);
        primaryView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        adNotificationView = findViewById(R.id.ad_notification_view);
        ratingBar = findViewById(R.id.rating_bar);
        // Disabled so the bar only displays the ad's rating and ignores touches.
        ratingBar.setEnabled(false);
        iconView = findViewById(R.id.icon);
        backgroundView = findViewById(R.id.background);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String body = nativeAd.getBody();
        String callToAction = nativeAd.getCallToAction();
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setCallToActionView(callToActionButton);
        bodyView.setText(body);
        nativeAdView.setBodyView(bodyView);
        callToActionButton.setText(callToAction);
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        Double rating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        nativeAdView.setHeadlineView(primaryView);
        // Stays empty when the ad has neither a store nor an advertiser, so the secondary line
        // then shows blank text.
        String secondaryText = "";
        secondaryView.setVisibility(View.VISIBLE);
        if (isStoreOnly(nativeAd)) {
            nativeAdView.setStoreView(secondaryView);
            secondaryText = store;
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            secondaryText = advertiser;
        }
        primaryView.setText(headline);
        // A positive rating such as 4.5 hides the secondary text and shows 4.5 stars; a null or
        // zero rating falls back to the text line and hides the bar.
        if (rating != null && rating > 0) {
            secondaryView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(rating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            secondaryView.setText(secondaryText);
            secondaryView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Done last, after every asset view has been registered, which is the order the native ad
        // SDK expects.
        nativeAdView.setNativeAd(nativeAd);
    }
}
