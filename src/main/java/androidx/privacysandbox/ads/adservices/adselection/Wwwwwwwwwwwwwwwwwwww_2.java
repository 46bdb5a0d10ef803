/*
 * Declares an empty final class; it holds nothing and does nothing.
 */
package androidx.privacysandbox.ads.adservices.adselection;

public final class Wwwwwwwwwwwwwwwwwwww_2 {
}
