package com.ironsource.adqualitysdk.sdk.internal;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class PangleSdkAdapter extends ProviderTask {
    @Override
    public Class getSdkClass() {
        return PAGSdk.class;
    }

    @Override
    public String getSdkName() {
        return StringFog.decrypt("", "");
    }
}
