/*
 * Creates a platform builder for a web source registration request from a list of registration
 * parameters and a top origin URI, handing back the unbuilt builder for the caller to complete.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

import java.util.List;

public final class Wwwwwwww {
    public static android.adservices.measurement.WebSourceRegistrationRequest.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            List registrationParams,
            Uri topOriginUri
    ) {
        // A new builder is made on every call, so no state is shared between calls.
        return new android.adservices.measurement.WebSourceRegistrationRequest.Builder(registrationParams, topOriginUri);
    }
}
