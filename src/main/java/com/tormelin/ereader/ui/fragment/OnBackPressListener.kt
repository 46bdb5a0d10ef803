/*
 * Declares one callback, onBackPressed, which answers a back press with a Boolean.
 */
package com.tormelin.ereader.ui.fragment

interface OnBackPressListener {
    fun onBackPressed(): Boolean
}
