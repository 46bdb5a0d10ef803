/*
 * Carries the twelve text and image views of one bound native ad layout as final references, set
 * once by the constructor and read through public fields or matching getters.
 */
package briverio;

import android.widget.ImageView;
import android.widget.TextView;

public final class NativeAdViewHolder {
    /**
     * Any of these may be null, because the binder stores null whenever a view is missing or not
     * of the declared widget type.
     */
    public final TextView age;
    public final TextView body;
    public final TextView cta;
    public final TextView store;
    public final ImageView favicon;
    public final ImageView feedback;
    public final ImageView icon;
    public final TextView price;
    public final TextView reviewCount;
    public final TextView advertiser;
    public final TextView headline;
    public final TextView warning;

    /**
     * Parameter order must match the binder's call, since the compiler cannot tell the same-typed
     * TextView arguments apart.
     */
    public NativeAdViewHolder(
        TextView age,
        TextView body,
        TextView cta,
        TextView store,
        ImageView favicon,
        ImageView feedback,
        ImageView icon,
        TextView price,
        TextView reviewCount,
        TextView advertiser,
        TextView headline,
        TextView warning
    ) {
        this.age = age;
        this.body = body;
        this.cta = cta;
        this.store = store;
        this.favicon = favicon;
        this.feedback = feedback;
        this.icon = icon;
        this.price = price;
        this.reviewCount = reviewCount;
        this.advertiser = advertiser;
        this.headline = headline;
        this.warning = warning;
    }

    /**
     * Each getter returns its field as stored, null included, so callers must check before use.
     */
    public TextView getAge() {
        return this.age;
    }

    public TextView getBody() {
        return this.body;
    }

    public TextView getCta() {
        return this.cta;
    }

    public TextView getStore() {
        return this.store;
    }

    public TextView getPrice() {
        return this.price;
    }

    public ImageView getFavicon() {
        return this.favicon;
    }

    public ImageView getFeedback() {
        return this.feedback;
    }

    public ImageView getIcon() {
        return this.icon;
    }

    public TextView getReviewCount() {
        return this.reviewCount;
    }

    public TextView getAdvertiser() {
        return this.advertiser;
    }

    public TextView getHeadline() {
        return this.headline;
    }

    public TextView getWarning() {
        return this.warning;
    }
}
