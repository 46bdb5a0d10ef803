package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet

/** The platform's AbsoluteLayout (children placed at LayoutParams x/y), kept under the app's name. */
@Suppress("DEPRECATION")
open class AbsoluteLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : android.widget.AbsoluteLayout(context, attrs, defStyleAttr, defStyleRes)
