/*
 * Declares a final class with no members, holding no state or behavior.
 */
package coil3.fetch;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
