/*
 * An empty final class that defines no fields, constructors or methods.
 */
package coil3.decode;

public final class Wwwwwwwwwwwwwwwwwwwww_2 {
}
