package com.ironsource.adqualitysdk.sdk.internal;

import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

public final class MediaViewFunction implements Invocable {

  public final AdManagerHolder holder;

  public MediaViewFunction(AdManagerHolder holder) {
    this.holder = holder;
  }

  @Override
  public Object call(ArrayList list, CallContext context) {
    NativeContentAdView view = (NativeContentAdView) ListUtils.getChecked(list, 0, NativeContentAdView.class);
    return view.getMediaView();
  }

}
