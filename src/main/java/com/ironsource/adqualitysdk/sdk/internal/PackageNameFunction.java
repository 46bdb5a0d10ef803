package com.ironsource.adqualitysdk.sdk.internal;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.Campaign;

import java.util.ArrayList;

public final class PackageNameFunction implements Invocable {

  public final CampaignHolder holder;

  public PackageNameFunction(CampaignHolder holder) {
    this.holder = holder;
  }

  @Override
  public Object call(ArrayList list, CallContext context) {
    Campaign element = (CampaignEx) list.get(0);
    return element.getPackageName();
  }

}
