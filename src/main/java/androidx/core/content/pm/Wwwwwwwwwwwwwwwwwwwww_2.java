/*
 * Declares a final class with an empty body and no declared members.
 */
package androidx.core.content.pm;

public final class Wwwwwwwwwwwwwwwwwwwww_2 {}
