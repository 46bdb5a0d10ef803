/*
 * Declares an empty final class with no fields or methods.
 */
package androidx.privacysandbox.ads.adservices.adselection;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
