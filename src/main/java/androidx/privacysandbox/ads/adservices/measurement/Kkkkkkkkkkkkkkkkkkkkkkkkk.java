/*
 * Creates a platform builder for a web trigger registration request from a list of trigger
 * parameters and a destination URI, returning it unbuilt so the caller can finish it.
 */
package androidx.privacysandbox.ads.adservices.measurement;

import android.net.Uri;

import java.util.List;

public final class Kkkkkkkkkkkkkkkkkkkkkkkkk {
    public static android.adservices.measurement.WebTriggerRegistrationRequest.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            List triggerParams,
            Uri destination
    ) {
        // Each call returns a new builder, so changes to one builder do not affect another.
        return new android.adservices.measurement.WebTriggerRegistrationRequest.Builder(triggerParams, destination);
    }
}
