/*
 * Final class with an empty body; it defines no fields or methods.
 */
package coil3.request;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
