/*
 * Declares an empty final class; it carries no fields or methods.
 */
package androidx.work.impl.background.systemjob;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {}
