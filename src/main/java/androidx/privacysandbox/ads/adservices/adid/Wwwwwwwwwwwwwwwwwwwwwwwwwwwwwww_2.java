/*
 * Declares an empty final class; it holds nothing and does nothing.
 */
package androidx.privacysandbox.ads.adservices.adid;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
