/*
 * Builds a platform ReportImpressionRequest, passing the given ad selection id straight to its
 * constructor and returning the new request.
 */
package androidx.privacysandbox.ads.adservices.adselection;

public final class Wwwwwwwwwwwwwwwwwwwwwwww {
    public static android.adservices.adselection.ReportImpressionRequest Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
            long adSelectionId) {
        return new android.adservices.adselection.ReportImpressionRequest(adSelectionId);
    }
}
