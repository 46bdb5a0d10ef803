/*
 * Starts a platform FetchAndJoinCustomAudienceRequest builder seeded with the fetch Uri, handing
 * the Uri unchanged to the constructor and returning a new builder each call.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

import android.net.Uri;

public final class Wwwwwwwwwwwwwwwwwwwwwwww {

    public static android.adservices.customaudience.FetchAndJoinCustomAudienceRequest.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Uri fetchUri) {
        return new android.adservices.customaudience.FetchAndJoinCustomAudienceRequest.Builder(
                fetchUri);
    }
}
