/*
 * Callback receiving the tapped view and the numeric id of a fontc link.
 */
package com.tormelin.ereader.web

import android.view.View

interface OnLinkClickListener {
    fun onItemClick(v: View?, id: Int)
}
