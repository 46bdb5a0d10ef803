/*
 * Returns a new AdData.Builder on each call, with no fields set.
 */
package androidx.lifecycle2;

import android.adservices.common.AdData;

public final class Wwwwwwwwwwwww_2 {

    public static AdData.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new AdData.Builder();
    }
}
