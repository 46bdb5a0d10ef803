/*
 * Wraps the receiver's onNeverAskAgain as a no-argument callback, the same call
 * SaveFilePhotoNeverAskAgainAction makes.
 */
package com.tormelin.ereader.util

internal class SavePhotoNeverAskAgainAction(private val receiver: NdActionUtil) : () -> Unit {
    override fun invoke() {
        receiver.onNeverAskAgain()
    }

}
