package com.ironsource.adqualitysdk.sdk.internal;

import com.smaato.sdk.core.SmaatoSdk;

import java.util.ArrayList;

public final class SmaatoPublisherIdFunction implements Invocable {

  public final AdResponseSource holder;

  public SmaatoPublisherIdFunction(AdResponseSource holder) {
    this.holder = holder;
  }

  @Override
  public Object call(ArrayList list, CallContext context) {
    return SmaatoSdk.getPublisherId();
  }

}
