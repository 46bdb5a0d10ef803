/*
 * Shows a toast saying a picture failed to download.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.CustomServiceUtils

fun showPictureDownloadFailed() {
    CustomServiceUtils.showToast(R.string.cdc_cs_picture_download_failed)
}
