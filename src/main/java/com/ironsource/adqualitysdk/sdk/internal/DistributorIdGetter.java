package com.ironsource.adqualitysdk.sdk.internal;

import com.hyprmx.android.sdk.core.DependencyHolder;

import java.util.ArrayList;

public final class DistributorIdGetter implements Invocable {
   public final HyprmxHolder owner;

   public DistributorIdGetter(HyprmxHolder owner) {
      this.owner = owner;
   }

   @Override
   public final Object call(ArrayList args, CallContext context) {
      DependencyHolder holder = (DependencyHolder)args.get(0);
      return holder.getDistributorId();
   }
}
