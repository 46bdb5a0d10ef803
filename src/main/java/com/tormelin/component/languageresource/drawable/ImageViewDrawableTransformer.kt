/*
 * Loads drawables for ImageViews when the reword framework applies view transformations.
 * supportedAttributes lists the src and background names, each with and without the "android:"
 * prefix. transform walks the map from attribute name to resource id, loads each drawable from the
 * view's resources and passes it to setImageDrawable or setBackground.
 */
package com.tormelin.component.languageresource.drawable

import android.graphics.drawable.Drawable
import android.widget.ImageView
import dev.b3nedikt.reword.transformer.AbstractViewTransformer

object ImageViewDrawableTransformer : AbstractViewTransformer<ImageView>() {
    override val viewType: Class<ImageView>
        get() = ImageView::class.java
    override val supportedAttributes: Set<String> =
        setOf(ATTRIBUTE_SRC, ATTRIBUTE_ANDROID_SRC, ATTRIBUTE_BACKGROUND, ATTRIBUTE_ANDROID_BACKGROUND)

    override fun ImageView.transform(attrs: Map<String, Int>) {
        attrs.forEach { (attribute, resId) ->
            when (attribute) {
                ATTRIBUTE_SRC, ATTRIBUTE_ANDROID_SRC -> {
                    updateDrawable(this, resId, this::setImageDrawable)
                }
                ATTRIBUTE_BACKGROUND, ATTRIBUTE_ANDROID_BACKGROUND -> {
                    updateDrawable(this, resId, this::setBackground)
                }
            }
        }
    }

    private const val ATTRIBUTE_ANDROID_SRC = "android:src"
    private const val ATTRIBUTE_SRC = "src"
    private const val ATTRIBUTE_ANDROID_BACKGROUND = "android:background"
    private const val ATTRIBUTE_BACKGROUND = "background"
    /**
     * Takes the setter as a function so the src and background branches share one resource lookup.
     */
    private fun updateDrawable(
        imgObj: ImageView,
        resId: Int,
        realUpdateDrawable: (Drawable) -> Unit
    ) = realUpdateDrawable(imgObj.resources.getDrawable(resId))
}
