/*
 * Saves and loads hardware-info values through SessionPrefs under the given key with the
 * manufacturer and model appended, so a value saved on one device model is not read back on
 * another.
 */
package io.bidmachine;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

final class DevicePrefsStore {

    public static final String deviceModelKey = Build.MANUFACTURER + Build.MODEL;

    public void saveValue(@NonNull Context context, @NonNull String key, String value) {
        SessionPrefs.setHardwareInfo(context, key + deviceModelKey, value);
    }

    public String loadValue(@NonNull Context context, @NonNull String key) {
        return SessionPrefs.getHwInfo(context, key + deviceModelKey);
    }

}
