/*
 * Returns a new, empty platform CustomAudience.Builder on every call, leaving all fields to the
 * caller.
 */
package androidx.privacysandbox.ads.adservices.customaudience;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.adservices.customaudience.CustomAudience.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.customaudience.CustomAudience.Builder();
    }
}
