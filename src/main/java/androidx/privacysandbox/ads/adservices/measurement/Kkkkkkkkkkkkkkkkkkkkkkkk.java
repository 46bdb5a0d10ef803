/*
 * Holds a single static method whose body is empty, so calling it has no effect.
 */
package androidx.privacysandbox.ads.adservices.measurement;

public final class Kkkkkkkkkkkkkkkkkkkkkkkk {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
