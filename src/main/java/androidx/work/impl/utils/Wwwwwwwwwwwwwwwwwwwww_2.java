/*
 * A final class with an empty body: no fields, constructors or methods.
 */
package androidx.work.impl.utils;

public final class Wwwwwwwwwwwwwwwwwwwww_2 {
}
