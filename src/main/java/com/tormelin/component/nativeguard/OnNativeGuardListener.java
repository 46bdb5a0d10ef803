package com.tormelin.component.nativeguard;

import android.content.Context;

/**
 * Told when one of the guarded signals arrives in native code.
 */
public interface OnNativeGuardListener {
    void onReceiveNativeCrash(Context context, int crashSignalNum);
}
