// Stand-in for Reword's view transformer (dev.b3nedikt.reword, not served on Maven Central):
// sets a view's attributes again from their resource ids (attribute name -> resource id).
package dev.b3nedikt.reword.transformer

import android.view.View

abstract class AbstractViewTransformer<T : View> {
    abstract val viewType: Class<T>
    abstract val supportedAttributes: Set<String>
    abstract fun T.transform(attrs: Map<String, Int>)

    fun apply(view: View, attrs: Map<String, Int>) {
        if (viewType.isInstance(view)) viewType.cast(view)!!.transform(attrs)
    }
}
