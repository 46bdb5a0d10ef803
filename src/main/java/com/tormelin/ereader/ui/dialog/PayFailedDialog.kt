/*
 * Shows a dialog after a failed payment that back presses and outside taps cannot close. It
 * forwards the contact-service and pay buttons to a listener the caller sets, and the close button
 * dismisses it.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader3.tww.R

class PayFailedDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private var listener: PayFailedListener? = null

    fun setListener(listener: PayFailedListener){
        this.listener = listener
    }

    /**
     * Every dismiss clears the listener, so a reused dialog needs setListener again before its
     * buttons do anything.
     */
    override fun dismiss() {
        super.dismiss()
        this.listener = null
    }

    override fun getContentViewResId() = R.layout.pay_detailment_failed_dialog

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        // With back presses and outside touches off, the dialog closes only through closeBtn or
        // code that calls dismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.contactServiceBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.payBtn).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.closeBtn -> dismiss()
            // Neither of these buttons dismisses the dialog, and with no listener set a tap does
            // nothing.
            R.id.contactServiceBtn -> listener?.onContactService()
            R.id.payBtn -> listener?.onPay()
        }
    }

    interface PayFailedListener{
        fun onContactService()
        fun onPay()
    }
}
