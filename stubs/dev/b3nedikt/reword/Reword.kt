// Stand-in for Reword (dev.b3nedikt.reword): sets inflated views' texts (and what other transformers
// handle) again through their context's Resources, so that Restring's strings show; reword(view) does it
// again for a view tree, after the strings changed.
package dev.b3nedikt.reword

import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.b3nedikt.reword.transformer.AbstractViewTransformer
import java.util.WeakHashMap

object Reword {
    private val transformers = mutableListOf<AbstractViewTransformer<*>>(TextViewTransformer)
    private val viewAttributes = WeakHashMap<View, Map<String, Int>>()

    fun addViewTransformer(transformer: AbstractViewTransformer<*>) {
        transformers.add(transformer)
    }

    fun reword(view: View) {
        viewAttributes[view]?.let { transform(view, it) }
        if (view is ViewGroup) for (i in 0 until view.childCount) reword(view.getChildAt(i))
    }

    /** Keeps the view's resource-valued attributes that a transformer handles, and applies them. */
    internal fun reword(view: View, attrs: AttributeSet) {
        val handled = transformers.filter { it.viewType.isInstance(view) }.flatMap { it.supportedAttributes }
        val found = HashMap<String, Int>()
        for (i in 0 until attrs.attributeCount) {
            val name = attrs.getAttributeName(i)
            val id = attrs.getAttributeResourceValue(i, 0)
            if (id != 0 && name in handled) found[name] = id
        }
        if (found.isEmpty()) return
        viewAttributes[view] = found
        transform(view, found)
    }

    private fun transform(view: View, attrs: Map<String, Int>) {
        for (transformer in transformers) {
            if (!transformer.viewType.isInstance(view)) continue
            val own = attrs.filterKeys { it in transformer.supportedAttributes }
            if (own.isNotEmpty()) transformer.transformView(view, own)
        }
    }

    private object TextViewTransformer : AbstractViewTransformer<TextView>() {
        override val viewType = TextView::class.java
        override val supportedAttributes = setOf("text", "android:text", "hint", "android:hint")

        override fun TextView.transform(attrs: Map<String, Int>) = attrs.forEach { (name, id) ->
            if (name.endsWith("text")) text = resources.getText(id) else hint = resources.getText(id)
        }
    }
}
