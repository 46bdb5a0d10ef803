/*
 * Declares a final class whose body is empty, carrying no state or behaviour.
 */
package androidx.core.content.pm;

public final class Kkkkkkkkkk_2 {}
