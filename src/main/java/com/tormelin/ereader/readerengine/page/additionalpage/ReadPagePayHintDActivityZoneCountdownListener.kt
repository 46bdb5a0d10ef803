/*
 * Forwards a countdown widget's finish event to the hint view's static countdown-finished handler,
 * passing the held view.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import com.tormelin.ereader.ui.widget.SimpleCountdownView

class ReadPagePayHintDActivityZoneCountdownListener(val hintView: ReadPagePayHintDView) :
    SimpleCountdownView.OnCountdownListener {
    override fun onFinished() {
        ReadPagePayHintDView.onCountdownFinishedRequest(hintView)
    }
}
