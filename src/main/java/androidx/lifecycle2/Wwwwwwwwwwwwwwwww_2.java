/*
 * Returns a new CustomAudience.Builder on each call, with none of its fields set.
 */
package androidx.lifecycle2;

public final class Wwwwwwwwwwwwwwwww_2 {

    public static android.adservices.customaudience.CustomAudience.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.customaudience.CustomAudience.Builder();
    }
}
