/*
 * When invoked, shows the cdc_cs_picture_save_failed string as a toast through
 * CustomServiceUtils.showToast; the class holds no state.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.CustomServiceUtils

class ShowPictureSaveFailedToastLambda() {
    suspend operator fun invoke() {
        CustomServiceUtils.showToast(R.string.cdc_cs_picture_save_failed)
    }
}
