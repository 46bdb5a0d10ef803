/*
 * Offers one static, argument-free method whose body is empty, so calling it has no effect.
 */
package androidx.core.content.pm;

public final class Wwwwwwwwwwwwwwwwwwwwwwwww {
    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {
    }
}
