/*
 * An empty final class with no fields, methods or declared constructors.
 */
package coil3.decode;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
