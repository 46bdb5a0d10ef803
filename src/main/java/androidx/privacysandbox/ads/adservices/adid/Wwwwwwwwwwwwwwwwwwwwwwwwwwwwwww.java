/*
 * Declares an empty final class with no fields or methods, so it holds no state.
 */
package androidx.privacysandbox.ads.adservices.adid;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
}
