package com.tormelin.component.widgets.swiperefresh

import android.content.Context
import android.util.AttributeSet

/** The pull-to-refresh layout of androidx under the name the layouts use. */
class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context, attrs)
