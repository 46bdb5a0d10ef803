package com.ironsource.adqualitysdk.sdk.internal;

import com.fyber.fairbid.ads.ImpressionData;

import java.util.ArrayList;

public final class ImpressionVariantIdGetter implements Invocable {
   public final ImpressionHolder owner;

   public ImpressionVariantIdGetter(ImpressionHolder owner) {
      this.owner = owner;
   }

   @Override
   public final Object call(ArrayList args, CallContext context) {
      ImpressionData data = (ImpressionData)args.get(0);
      return data.getVariantId();
   }
}
