package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;

public final class AdListenerForwarder implements ISAdQualityAdListener
{
  public final AdListenerHolder holder;

  public AdListenerForwarder(final AdListenerHolder holder) { this.holder = holder; }

  @Override
  public void adClosed(String adId, ISAdQualityAdType adType) {
    final ISAdQualityAdListener listener = this.holder.wrapper.listener;
    if (listener != null)
      listener.adClosed(adId, adType);
  }

  @Override
  public void adDisplayed(String adId, ISAdQualityAdType adType) {
    final ISAdQualityAdListener listener = this.holder.wrapper.listener;
    if (listener != null)
      listener.adDisplayed(adId, adType);
  }

}
