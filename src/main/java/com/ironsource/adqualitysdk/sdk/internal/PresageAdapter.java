package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import io.presage.Presage;

public final class PresageAdapter extends AbstractAdapter {

  @Override
  public AdAdapter createAdapter() {
    return new NamedAdapter(StringFog.decrypt("", ""));
  }

  @Override
  public String getSdkClassName() {
    return StringFog.decrypt("", "");
  }

  @Override
  public String getSdkName() {
    return StringFog.decrypt("", "");
  }

  @Override
  public Class getSdkClass() {
    return Presage.class;
  }

}
