/*
 * Declares an empty final class with no fields or methods.
 */
package androidx.privacysandbox.ads.adservices.adselection2;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
}
