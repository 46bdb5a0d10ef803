package com.tormelin.ereader.readerengine.page.additionalpage

/**
 * The line of a preview chapter's page that holds its pay-hint view.
 */
class ReadPagePayHintTxtLine : AdditionalTxtLine() {
    var payHintView: ReadPagePayHintBaseView? = null

    /**
     * Tells the pay-hint view its page is hidden. The reference stays set, so the same view can be
     * used again.
     */
    fun release() {
        payHintView?.onPageHide()
    }
}
