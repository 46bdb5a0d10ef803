/*
 * Declares an empty final class that holds no members at all.
 */
package androidx.core.view.accessibility;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

}
