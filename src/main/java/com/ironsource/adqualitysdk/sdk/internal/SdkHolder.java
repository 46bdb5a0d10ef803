package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class SdkHolder {

    public static final String encodedKey = StringFog.decrypt("", "");

    public static final SdkHolder INSTANCE = new SdkHolder();

    public volatile SdkClient client;

    public final Object lock = new Object();

    public final void init(Context context, String appKey) {
        synchronized (lock) {
            if (client == null) {
                String normalizedAppKey = Strings.normalize(appKey);
                SdkConfig config = new SdkConfig(IronSourceAdQuality.getSDKVersion(), normalizedAppKey);
                SdkClient created = new SdkClient(config);
                String hex = encodedKey;
                HexKey bytes = HexKey.fromHex(hex);
                created.components.entries.put(1, bytes);
                created.attach(context);
                client = created;
            }
        }
    }

    public final void release() {
        synchronized (lock) {
            client = null;
            ClientManager.INSTANCE.clearClient();
        }
    }
}
