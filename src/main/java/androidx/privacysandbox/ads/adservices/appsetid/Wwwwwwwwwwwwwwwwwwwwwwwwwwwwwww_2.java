/*
 * Declares an empty final class with no members to call.
 */
package androidx.privacysandbox.ads.adservices.appsetid;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
