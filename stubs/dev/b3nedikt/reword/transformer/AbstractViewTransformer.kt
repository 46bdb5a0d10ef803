// Stand-in for Reword (dev.b3nedikt.reword): sets some attributes of one kind of view again from their
// resource ids.
package dev.b3nedikt.reword.transformer

import android.view.View

abstract class AbstractViewTransformer<T : View> {
    abstract val viewType: Class<T>

    /** Attribute names as the layout gives them, e.g. "text" or "android:text". */
    abstract val supportedAttributes: Set<String>

    abstract fun T.transform(attrs: Map<String, Int>)

    @Suppress("UNCHECKED_CAST")
    internal fun transformView(view: View, attrs: Map<String, Int>) = (view as T).transform(attrs)
}
