/*
 * Wraps the platform WebTriggerParams builder constructor: the caller supplies a registration URI
 * and receives a fresh builder to finish and build.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

public final class Wwww {
    public static android.adservices.measurement.WebTriggerParams.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Uri registrationUri
    ) {
        return new android.adservices.measurement.WebTriggerParams.Builder(registrationUri);
    }
}
