/*
 * Declares a final class with no fields, methods or constructors.
 */
package androidx.core.view.accessibility;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

}
