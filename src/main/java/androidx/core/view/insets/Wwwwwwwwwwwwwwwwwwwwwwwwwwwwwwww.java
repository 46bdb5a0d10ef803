/*
 * Groups eight static methods, each pairing a Protection.Attributes.Callback with one attribute
 * value such as opacity, elevation, padding as Insets, gravity or a Drawable. Every body is empty,
 * so a call leaves the callback and its value untouched and returns nothing. No state is shared
 * between the methods, and they need no particular call order.
 */
package androidx.core.view.insets;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.Insets;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, int cornerMode) {

    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, boolean visible)
    {

    }


    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, float elevation)
    {

    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, float opacity)
    {

    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, Insets padding)
    {

    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, int gravity)
    {

    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, Drawable drawable) {

    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Protection.Attributes.Callback callback, float rotation)
    {

    }
}
