/*
 * Full-screen promotional dialog that shows one image, loaded from imageUrl with rounded corners,
 * plus a close button. Tapping the image hands ndAction to NdActionUtil and closes the dialog, and
 * tapping close just closes it. Back presses and outside taps are both disabled, so these two
 * buttons are the only ways out.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import coil3.transform.RoundedCornersTransformation

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.kt.dpFloat
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class NdActionPopupWindowDialog(
    context: Context,
    private val imageUrl: String,
    private val ndAction: String
) : BaseDialog(context), View.OnClickListener {

    override fun getContentViewResId() = R.layout.dialog_ndaction_popup_window

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val contentView = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(contentView)

        val closeBtn = contentView.findViewById<ImageView>(R.id.closeBtn)
        closeBtn.setOnClickListener(this)
        
        // Read after setContentView because the view was inflated without a parent and only gets
        // layout params once it is attached to the window.
        val layoutParams = contentView.layoutParams

        // Sizes the content to the full display in pixels, for example 1080 by 2340 on a screen of
        // that size.
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels

        contentView.layoutParams = layoutParams

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val imgView = contentView.findViewById<ImageView>(R.id.imgView)
        imgView.setOnClickListener(this)
        CDImageLoader.load(imgView, imageUrl, transformations = *arrayOf(RoundedCornersTransformation(8.dpFloat)))
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                this.dismiss()
            }
            R.id.imgView -> {
                // If the owner activity is not a FragmentActivity, nothing opens and the dialog
                // stays up. Only the click is tracked.
                if (ownerActivity is FragmentActivity) {
                    NdActionUtil.openAction(ownerActivity as FragmentActivity, ndAction)
                    this.dismiss()
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
