package com.tormelin.ereader.core.widget.toastcompat;

/**
 * Declared final with no members, so it cannot be subclassed and carries no behavior.
 */
public final class ToastCompat {
}
