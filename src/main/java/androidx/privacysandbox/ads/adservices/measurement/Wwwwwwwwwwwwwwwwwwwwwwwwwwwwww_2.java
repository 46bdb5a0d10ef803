/*
 * Declares an empty final class with no fields or methods.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
