/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Wwwwwwwwwwww {
}
