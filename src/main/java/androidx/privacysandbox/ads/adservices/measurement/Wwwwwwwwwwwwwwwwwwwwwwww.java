/*
 * Holds one static method whose body is empty, so calling it does nothing.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Wwwwwwwwwwwwwwwwwwwwwwww {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {}
}
