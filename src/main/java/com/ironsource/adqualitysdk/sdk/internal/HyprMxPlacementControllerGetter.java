package com.ironsource.adqualitysdk.sdk.internal;

import com.hyprmx.android.sdk.core.HyprMXController;

import java.util.ArrayList;

public final class HyprMxPlacementControllerGetter implements Invocable {
   public final HyprmxHolder owner;

   public HyprMxPlacementControllerGetter(HyprmxHolder owner) {
      this.owner = owner;
   }

   @Override
   public final Object call(ArrayList args, CallContext context) {
      HyprMXController controller = (HyprMXController)args.get(0);
      return controller.getPlacementController();
   }
}
