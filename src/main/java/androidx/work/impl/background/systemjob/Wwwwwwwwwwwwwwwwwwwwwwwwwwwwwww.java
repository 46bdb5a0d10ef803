/*
 * Declares an empty final class that holds no state or behavior.
 */
package androidx.work.impl.background.systemjob;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {}
