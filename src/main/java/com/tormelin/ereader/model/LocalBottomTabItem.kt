/*
 * Bottom tab entry holding a type, a title, an optional color list, and optional normal and
 * selected icon drawables.
 */
package com.tormelin.ereader.model

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import java.io.Serializable

data class LocalBottomTabItem(val type: Int = 0,var titleStr : String,var titleColorList : ColorStateList?,
                              var normalIconDrawable : Drawable?,var selectedIconDrawable : Drawable?):
    Serializable
