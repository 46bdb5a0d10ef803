/*
 * Declares an empty final class with no members to call.
 */
package androidx.privacysandbox.ads.adservices.adselection;

public final class Wwwwwwwwwwwwwwwwwwwwww_2 {
}
