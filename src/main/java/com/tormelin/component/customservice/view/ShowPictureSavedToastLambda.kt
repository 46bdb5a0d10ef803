/*
 * When invoked, shows the cdc_cs_picture_saved_to_gallery string as a toast through
 * CustomServiceUtils.showToast; the class holds no state.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.CustomServiceUtils

class ShowPictureSavedToastLambda() {
    suspend operator fun invoke() {
        CustomServiceUtils.showToast(R.string.cdc_cs_picture_saved_to_gallery)
    }
}
