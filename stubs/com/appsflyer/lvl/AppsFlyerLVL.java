// Stand-in for AppsFlyer's licence check (com.appsflyer:lvl), which Maven Central does not serve; af-android-sdk calls it.
// It stands for a licence server, so it always refuses: every check ends in onLvlFailure.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence service here (nonce " + nonce + ")"));
    }
}
