/*
 * Shows a non-cancellable notice when the recharge retention flow fails. Its pay and
 * contact-service buttons are reported to an OnDialogClickListener and its close button dismisses
 * it, and dismiss drops the listener so later clicks go nowhere.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseDialog

/**
 * 充值页面挽留挂起失败弹框
 */
class PayDetainmentFailedDialog(context: Context) : BaseDialog(context), View.OnClickListener {


    var dialogListener: OnDialogClickListener? = null
    fun setOnDialogClickListener(listener: OnDialogClickListener) {
        dialogListener = listener
    }


    override fun dismiss() {
        super.dismiss()
        dialogListener = null
    }

    override fun getContentViewResId(): Int {
        return R.layout.pay_detailment_failed_dialog
    }

    /**
     * Pay and contact-service only notify the listener; neither closes the dialog, so the listener
     * decides whether to dismiss it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            R.id.contactServiceBtn -> {
                dialogListener?.onContactServiceClick()
            }

            R.id.payBtn -> {
                dialogListener?.onPayClick()
            }

        }
    }

    /**
     * Back-press and outside touch cannot cancel it, leaving the close button or the caller to
     * dismiss it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.contactServiceBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.payBtn).setOnClickListener(this)
    }

    interface OnDialogClickListener {
        fun onPayClick()
        fun onContactServiceClick()
    }

}
