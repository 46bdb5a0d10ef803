/*
 * Shows a full-screen popup with a remote image that can only be closed through its own buttons.
 * onCreateDialog inflates the layout, loads the image, reports an exposure with extraJson and
 * routes taps on the close button and the image to onClick. A close tap reports a click built from
 * extraJson and dismisses the dialog. An image tap opens actionUrl through the owner activity.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader3.tww.R
import org.json.JSONObject

class ActionPopupDialog(context: Context,
    private var imageUrl: String?,
    private var actionUrl: String?,
    private var extraJson: String?) : BaseDialog(context), View.OnClickListener {

    override fun getContentViewResId(): Int {
        return R.layout.dialog_ndaction_popup_window
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        val layout = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(layout)

        val closeBtnView: ImageView = layout.findViewById(R.id.closeBtn)
        closeBtnView.setOnClickListener(this)

        // Stretches the root to the display's full width and height in pixels, so the popup covers
        // the screen.
        val layoutParams = layout.layoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels

        layout.layoutParams = layoutParams
        // With both flags off, neither back nor an outside touch closes the dialog; only the two
        // click paths in onClick can.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val imgView = layout.findViewById<ImageView>(R.id.imgView)
        imgView.setOnClickListener(this)
        val imageUrl = imageUrl
        val imageLoader = Coil.imageLoader(imgView.context)
        val request = ImageRequest.Builder(imgView.context)
            .data(imageUrl)
            .target(imgView)
        // 关闭缓存
        request.memoryCachePolicy(CachePolicy.DISABLED)
        // The load runs asynchronously, so the exposure report is sent without waiting for it; a
        // null extraJson is reported as an empty string.
        imageLoader.enqueue(request.build())

        // 上报埋点
        SensorsDataHelper.reportCDExposure(extraJson.orEmpty())
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.closeBtn -> {
                // 上报埋点
                var extraJsonObject = JSONObject()
                // The local copy lets the compiler treat the value as non-null after the blank
                // check.
                val extraJson = extraJson
                if (!extraJson.isNullOrBlank()) {
                    // If extraJson does not parse, the empty object is kept, and the click report
                    // carries only the position.
                    try {
                        extraJsonObject = JSONObject(extraJson)
                    } catch (e: Exception) {

                    }
                }
                // put replaces any "position" key already present in extraJson.
                extraJsonObject.put("position", 70010101L)
                SensorsDataHelper.reportCDClick(extraJsonObject.toString())
                dismiss()
            }
            R.id.imgView -> {
                // When the owner activity is not a FragmentActivity, or is null, an image tap does
                // nothing and the dialog stays open.
                if (ownerActivity is FragmentActivity) {
                    NdActionUtil.openAction(ownerActivity as FragmentActivity, actionUrl)
                    dismiss()
                }
            }
        }
    }

}
