/*
 * Shows a full-screen pop-up ad image that back-press and outside touch cannot cancel. Tapping the
 * image opens the ad's action URL through NdActionUtil, passing bookStoreFlag along as an extra
 * parameter, and then dismisses the dialog. The close button dismisses it directly.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.PopupAd
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction

class PopupAdDialog(
    context: Context,
    private var popupAd: PopupAd,
    private val source: Int,
    var bookStoreFlag: Boolean
) : BaseDialog(context), View.OnClickListener {

    private lateinit var adImageView: ImageView
    private lateinit var closeBtn: ImageView

    override fun getContentViewResId(): Int {
        return R.layout.dialog_popup_ad
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The tap does nothing unless the owner activity is a FragmentActivity and the action
            // URL parses. Only then is the action opened and the dialog dismissed, so an
            // unparseable URL leaves the ad on screen.
            R.id.adImageView -> {
                try {

                    if (ownerActivity is FragmentActivity) {
                        if (NdActionUtil.parseAction(popupAd.actionUrl) != null) {
                            NdActionUtil.openAction(
                                ownerActivity as FragmentActivity,
                                popupAd.actionUrl,
                                LocalNdActionExtraParams(bookstoreFlag = bookStoreFlag)
                            )
                            dismiss()
                        }
                    }
                } catch (e: Exception) {
                }
            }

            R.id.closeBtn -> {
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        // Inflates the layout here to keep hold of the root view, which is then stretched to the
        // display's full pixel size, for example 1080 × 2340 on such a screen.
        val view = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(view)

        adImageView = findViewById<ImageView>(R.id.adImageView)
        closeBtn = findViewById<ImageView>(R.id.closeBtn)

        adImageView.setOnClickListener(this)
        closeBtn.setOnClickListener(this)

        val layoutParams = view.layoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = layoutParams

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The image loads after the click handlers are wired, with the memory cache left in use.
        adImageView.loadImage(popupAd.imgUrl, skipMemoryCache = false)
    }
}
