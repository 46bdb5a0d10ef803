/*
 * Builds a NativeAdViewHolder for one NativeAdView by collecting twelve child views and narrowing
 * each to the widget type the holder expects. Five views with no standard asset slot are found by
 * string key through a ViewIdResolver. The rest come from the NativeAdView's own asset getters.
 * Any view that is absent or of another type becomes null, so callers must null-check every holder
 * field.
 */
package briverio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class NativeAdViewBinder {
    /**
     * Created once per binder, so every bind call uses the same key-to-id Bundle.
     */
    public final ViewIdResolver viewFinder;

    public NativeAdViewBinder(Bundle bundle) {
        ViewIdResolver resolver = new ViewIdResolver(bundle);
        this.viewFinder = resolver;
    }

    public NativeAdViewHolder bind(NativeAdView nativeAdView) {
        // A key missing from the Bundle gives null here rather than an error, so a layout may
        // leave out any of these custom views.
        View age = viewFinder.findView(nativeAdView, "age");
        View favicon = viewFinder.findView(nativeAdView, "favicon");
        View feedback = viewFinder.findView(nativeAdView, "feedback");
        View reviewCount = viewFinder.findView(nativeAdView, "review_count");
        View warning = viewFinder.findView(nativeAdView, "warning");

        // instanceof is false for null too, so a missing view and a wrong-type view both end as
        // null instead of throwing ClassCastException.
        TextView age2 = age instanceof TextView ? (TextView) age : null;
        android.widget.ImageView favicon2 = favicon instanceof android.widget.ImageView ? (android.widget.ImageView) favicon : null;
        android.widget.ImageView feedback2 = feedback instanceof android.widget.ImageView ? (android.widget.ImageView) feedback : null;
        TextView reviewCount2 = reviewCount instanceof TextView ? (TextView) reviewCount : null;
        TextView warning2 = warning instanceof TextView ? (TextView) warning : null;

        View bodyView = nativeAdView.getBodyView();
        TextView body2 = bodyView instanceof TextView ? (TextView) bodyView : null;

        View ctaView = nativeAdView.getCallToActionView();
        TextView cta2 = ctaView instanceof TextView ? (TextView) ctaView : null;

        View storeView = nativeAdView.getStoreView();
        TextView store2 = storeView instanceof TextView ? (TextView) storeView : null;

        View iconView = nativeAdView.getIconView();
        android.widget.ImageView icon2 = iconView instanceof android.widget.ImageView ? (android.widget.ImageView) iconView : null;

        nativeAdView.getImageView(); // result is not used

        View priceView = nativeAdView.getPriceView();
        TextView price2 = priceView instanceof TextView ? (TextView) priceView : null;

        View advertiserView = nativeAdView.getAdvertiserView();
        TextView advertiser2 = advertiserView instanceof TextView ? (TextView) advertiserView : null;

        View headlineView = nativeAdView.getHeadlineView();
        TextView headline2 = headlineView instanceof TextView ? (TextView) headlineView : null;

        // Arguments are positional and nine of them are TextViews, so a misordered argument still
        // compiles but lands in the wrong holder field; the trailing comments name each slot.
        return new NativeAdViewHolder(
            age2,       // TextView age
            body2,      // TextView body
            cta2,       // TextView cta
            store2,     // TextView store
            favicon2,   // ImageView favicon
            feedback2,  // ImageView feedback
            icon2,      // ImageView icon
            price2,     // TextView price
            reviewCount2, // TextView review_count
            advertiser2,  // TextView advertiser
            headline2,    // TextView headline
            warning2      // TextView warning
        );
    }
}
