/*
 * Declares an empty final class that stores no data and performs nothing.
 */
package coil3.size;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
