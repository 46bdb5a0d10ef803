/*
 * An empty final class with no state, constructors or methods declared.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
