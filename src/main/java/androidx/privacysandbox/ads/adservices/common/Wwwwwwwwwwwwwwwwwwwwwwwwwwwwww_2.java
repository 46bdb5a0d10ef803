/*
 * Holds one static method with an empty body, so a call has no effect.
 */
package androidx.privacysandbox.ads.adservices.common;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {

    }
}
