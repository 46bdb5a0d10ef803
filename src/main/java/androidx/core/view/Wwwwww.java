/*
 * Creates a new, empty WindowInsets.Builder on each call of its one static method.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class Wwwwww {
    public static WindowInsets.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww() {

        return new WindowInsets.Builder();
    }

}
