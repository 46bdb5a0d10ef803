/*
 * Declares an empty final class that cannot be subclassed and has no members.
 */
package androidx.privacysandbox.ads.adservices.topics;

public final class Wwwwwwwwwwwwwwwwwwwwww {
}
