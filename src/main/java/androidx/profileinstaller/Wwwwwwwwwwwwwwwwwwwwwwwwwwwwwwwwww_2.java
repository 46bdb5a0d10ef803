/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.profileinstaller;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
