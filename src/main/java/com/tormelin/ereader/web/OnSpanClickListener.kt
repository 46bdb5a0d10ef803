/*
 * Callback that receives the clicked view and the numeric id of a clickable fontc range.
 */
package com.tormelin.ereader.web

import android.view.View

interface OnSpanClickListener {
    fun onSpanClick(v: View, id: Int)
}
