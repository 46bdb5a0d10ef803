/*
 * Declares an empty final class with no state and no methods.
 */
package androidx.work.impl.background.systemjob;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
