package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public final class StarRatingViewGetter implements Invocable {
   public final AdManagerHolder owner;

   public StarRatingViewGetter(AdManagerHolder owner) {
      this.owner = owner;
   }

   @Override
   public final Object call(ArrayList args, CallContext context) {
      Class<UnifiedNativeAdView> viewClass = UnifiedNativeAdView.class;
      return ((UnifiedNativeAdView)ListUtils.getChecked(args, 0, viewClass)).getStarRatingView();
   }
}
