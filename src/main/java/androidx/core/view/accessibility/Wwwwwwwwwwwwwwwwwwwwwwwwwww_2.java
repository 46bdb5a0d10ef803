/*
 * Declares a final class whose body contains no members.
 */
package androidx.core.view.accessibility;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

}
