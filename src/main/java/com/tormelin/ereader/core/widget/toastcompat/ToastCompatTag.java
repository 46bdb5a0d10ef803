/*
 * Declares an empty final class with no fields or methods.
 */
package com.tormelin.ereader.core.widget.toastcompat;

public final class ToastCompatTag {
}
