package com.tormelin.ereader.core.widget

import android.view.Gravity
import android.view.ViewGroup
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment

/** A dialog fragment that sits at the bottom of the screen, across its full width. */
abstract class BottomDialogFragment : BaseNoTitleDialogFragment() {
    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
