package com.zenrefen.spwaitkiller;

import android.content.Context;
import android.os.Build;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

class DefaultHiddenApiExempter implements HiddenApiExempter {
    public DefaultHiddenApiExempter() {
    }

    @Override
    public boolean exempt(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            result = HiddenApiBypass.addHiddenApiExemptions("Landroid/app/QueuedWork;");
        }
        return result;
    }
}
