/*
 * Wraps the receiver's onNeverAskAgain as a no-argument callback function.
 */
package com.tormelin.ereader.util

internal class SaveFilePhotoNeverAskAgainAction(private val receiver: NdActionUtil) : () -> Unit {
    override fun invoke() {
        receiver.onNeverAskAgain()
    }

}
