/*
 * Wraps savePhotoToAlbumPermissionDenied on the receiver as a no-argument callback function.
 */
package com.tormelin.ereader.util

internal class SavePhotoDeniedAction(private val receiver: NdActionUtil) : () -> Unit {
    override fun invoke() {
        receiver.savePhotoToAlbumPermissionDenied()
    }

}
