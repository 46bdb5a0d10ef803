/*
 * Starts a platform WebSourceRegistrationRequest builder from a list of web source params and a
 * top origin Uri, passing both unchanged to the constructor; the list is a raw List, so the
 * compiler checks no element type here.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

import java.util.List;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.adservices.measurement.WebSourceRegistrationRequest.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
                    List webSourceParams,
                    Uri topOriginUri) {
        return new android.adservices.measurement.WebSourceRegistrationRequest.Builder(
                webSourceParams,
                topOriginUri);
    }
}
