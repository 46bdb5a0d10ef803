package com.tormelin.ereader.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The RecyclerView that the bundle list's layout names; it adds nothing to RecyclerView. */
class RecyclerViewGTX @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
