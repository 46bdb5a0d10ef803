/*
 * Declares a final class written on one line with an empty body.
 */
package coil3.decode;

public final class Wwwwwwwwwwwwwwwwwwwwwwww_2 { }
