/*
 * Holds one static method whose body is empty, so calling it does nothing.
 */
package androidx.privacysandbox.ads.adservices.adselection;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {}
}
