/*
 * Passes text size and hints on to an optional pay hint view, and skips them while it is null.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class PayHintPage : BaseAdditionalPage() {

    var view: ReadPagePayHintBaseView? = null

    fun setTextSize(textSize: Float) {
        view?.setTextSize(textSize)
    }

    fun setHints(hints: ArrayList<String>){
        view?.setHints(hints)
    }

    fun clearView() {
        view?.clearView()
        // Dropping the reference after clearing makes isViewNull return true.
        view = null
    }

    fun isBuyNowView(): Boolean {
        return view is ReadPagePayHintRechargeBuyNowView
    }

    fun isViewNull(): Boolean {
        // A missing view counts as empty.
        return view?.isEmpty ?: true
    }
}
