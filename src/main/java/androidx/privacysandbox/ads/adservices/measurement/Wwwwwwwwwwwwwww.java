/*
 * Wraps the platform WebSourceParams builder constructor: a registration URI goes in and a new
 * builder comes out, left for the caller to finish.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

public final class Wwwwwwwwwwwwwww {
    public static android.adservices.measurement.WebSourceParams.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            Uri registrationUri
    ) {
        return new android.adservices.measurement.WebSourceParams.Builder(registrationUri);
    }
}
