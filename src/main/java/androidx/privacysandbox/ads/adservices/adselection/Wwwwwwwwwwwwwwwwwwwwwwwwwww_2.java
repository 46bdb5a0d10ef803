/*
 * Returns a new, empty PersistAdSelectionResultRequest.Builder from the platform on each call,
 * leaving every field for the caller to set before building.
 */
package androidx.privacysandbox.ads.adservices.adselection;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static android.adservices.adselection.PersistAdSelectionResultRequest.Builder
            Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
        return new android.adservices.adselection.PersistAdSelectionResultRequest.Builder();
    }
}
