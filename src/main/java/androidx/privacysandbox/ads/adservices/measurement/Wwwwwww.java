/*
 * Holds one static method with an empty body, so any call does nothing.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Wwwwwww {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
