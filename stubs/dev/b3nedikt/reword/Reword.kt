// Stand-in for Reword (dev.b3nedikt.reword:reword), which Maven Central does not serve: remembers the
// resource ids of the views' texts (and other transformers' attributes) when they are inflated, and
// sets them again from the resources on reword(view), so new strings show in views already on screen.
package dev.b3nedikt.reword

import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.b3nedikt.reword.transformer.AbstractViewTransformer
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor
import java.util.WeakHashMap

object Reword {
    private val transformers = mutableListOf<AbstractViewTransformer<*>>(TextViewTransformer)
    private val viewAttrs = WeakHashMap<View, MutableMap<AbstractViewTransformer<*>, Map<String, Int>>>()

    fun addViewTransformer(transformer: AbstractViewTransformer<*>) {
        if (transformer !in transformers) transformers += transformer
    }

    fun reword(view: View) {
        viewAttrs[view]?.forEach { (transformer, attrs) -> transformer.apply(view, attrs) }
        if (view is ViewGroup) for (i in 0 until view.childCount) reword(view.getChildAt(i))
    }

    internal fun remember(view: View, attrs: AttributeSet) {
        for (transformer in transformers) {
            if (!transformer.viewType.isInstance(view)) continue
            val ids = (0 until attrs.attributeCount)
                .filter { attrs.getAttributeName(it) in transformer.supportedAttributes }
                .associate { attrs.getAttributeName(it) to attrs.getAttributeResourceValue(it, 0) }
                .filterValues { it != 0 }
            if (ids.isEmpty()) continue
            viewAttrs.getOrPut(view) { mutableMapOf() }[transformer] = ids
            transformer.apply(view, ids)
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

/** Lets Reword see each view ViewPump inflates. */
object RewordInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val attrs = result.attrs
        if (view != null && attrs != null) Reword.remember(view, attrs)
        return result
    }
}
