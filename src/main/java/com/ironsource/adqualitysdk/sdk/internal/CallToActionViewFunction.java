package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public final class CallToActionViewFunction implements Invocable {

  public final AdManagerHolder holder;

  public CallToActionViewFunction(AdManagerHolder holder) {
    this.holder = holder;
  }

  @Override
  public Object call(ArrayList list, CallContext context) {
    UnifiedNativeAdView view = (UnifiedNativeAdView) ListUtils.getChecked(list, 0, UnifiedNativeAdView.class);
    return view.getCallToActionView();
  }

}
