/*
 * Passes a PermissionRequest to the receiver's savePhotoToAlbumPermissionShowRationale, which can
 * then proceed with or cancel that request.
 */
package com.tormelin.ereader.util

import permissions.dispatcher.PermissionRequest

internal class SavePhotoRationaleAction(private val receiver: NdActionUtil) : (PermissionRequest) -> Unit {
    override fun invoke(request: PermissionRequest) {
        receiver.savePhotoToAlbumPermissionShowRationale(request)
    }

}
