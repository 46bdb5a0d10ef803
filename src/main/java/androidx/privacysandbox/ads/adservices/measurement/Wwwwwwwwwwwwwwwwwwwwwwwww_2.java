/*
 * Creates a platform WebTriggerParams.Builder bound to the registration Uri given, passing the Uri
 * through unchanged; any other settings are left to the caller.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.adservices.measurement.WebTriggerParams.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Uri registrationUri) {
        return new android.adservices.measurement.WebTriggerParams.Builder(registrationUri);
    }
}
