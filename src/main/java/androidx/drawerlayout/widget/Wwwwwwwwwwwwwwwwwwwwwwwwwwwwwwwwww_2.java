/*
 * Declares an empty final class; it holds no state and no behavior.
 */
package androidx.drawerlayout.widget;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
