/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package kotlinx.coroutines.future;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
