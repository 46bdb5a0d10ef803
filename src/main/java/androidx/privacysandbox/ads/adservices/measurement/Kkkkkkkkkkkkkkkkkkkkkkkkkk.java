/*
 * Declares an empty final class with no declared fields, methods or constructors.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Kkkkkkkkkkkkkkkkkkkkkkkkkk {
}
