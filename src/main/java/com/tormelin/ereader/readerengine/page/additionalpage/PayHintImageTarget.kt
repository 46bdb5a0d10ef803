/*
 * Coil target that puts a loaded image into the given ImageView, if there is one; start and error
 * keep the default Target behaviour.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.widget.ImageView
import coil3.Image
import coil3.asDrawable
import coil3.target.Target

class PayHintImageTarget(private val imageView: ImageView?, private val payHintView: ReadPagePayHintBView): Target {
    override fun onStart(placeholder: Image?) {
        super.onStart(placeholder)
    }

    override fun onSuccess(result: Image) {
        try {
            // The drawable uses the payHintView's resources; a null imageView skips the call, and
            // any exception is swallowed.
            imageView?.setImageDrawable(result.asDrawable(payHintView.context.resources))
        } catch (throwable: Exception) {
        }
    }

    override fun onError(error: Image?) {
        super.onError(error)
    }
}
