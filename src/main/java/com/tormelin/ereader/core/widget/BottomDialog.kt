package com.tormelin.ereader.core.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.tormelin.ereader.core.base.BaseDialog

/** A dialog that sits at the bottom of the screen, across its full width. */
abstract class BottomDialog(context: Context) : BaseDialog(context) {
    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
