/*
 * Declares a final class that has no members of its own.
 */
package androidx.core.view.accessibility;

public final class Wwwwwwwwwwwwwwwwwwwwwwww {

}
