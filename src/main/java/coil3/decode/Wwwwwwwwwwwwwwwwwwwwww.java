/*
 * Declares a final class with no members, carrying no state or behavior.
 */
package coil3.decode;

public final class Wwwwwwwwwwwwwwwwwwwwww {
}
