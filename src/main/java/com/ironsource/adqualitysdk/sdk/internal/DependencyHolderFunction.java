package com.ironsource.adqualitysdk.sdk.internal;

import com.hyprmx.android.sdk.core.DependencyHolder;

import java.util.ArrayList;

public final class DependencyHolderFunction implements Invocable {

  public final HyprmxHolder holder;

  public DependencyHolderFunction(HyprmxHolder holder) {
    this.holder = holder;
  }

  @Override
  public Object call(ArrayList list, CallContext context) {
    return DependencyHolder.INSTANCE;
  }

}
