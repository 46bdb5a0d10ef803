/*
 * Holds a single static method whose empty body makes every call a no-op.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Wwwwwwwwwwwwww {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
