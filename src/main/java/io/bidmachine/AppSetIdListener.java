/*
 * Receives the App Set ID lookup result and stores the ID in the given NetworkPool only when its
 * scope is developer; an ID of any other scope is dropped and the stored value stays as it was.
 */
package io.bidmachine;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

class AppSetIdListener implements OnSuccessListener<AppSetIdInfo> {

    private final NetworkPool networkPool;

    public AppSetIdListener(NetworkPool networkPool) {
        this.networkPool = networkPool;
    }

    @Override
    public void onSuccess(AppSetIdInfo appSetIdInfo) {
        if (appSetIdInfo.getScope() == AppSetIdInfo.SCOPE_DEVELOPER) {
            NetworkPool.setAppSetId(networkPool, appSetIdInfo.getId());
        }
    }
}
