/*
 * Builds a vertical group of payment buttons for the recharge screen. setPayType inflates one
 * layout picked by the group code and can append a third-payment layout below it. Each button's
 * throttled click reports a numeric code to the registered listener. The listener is read at click
 * time, so it may be set before or after setPayType. setPayBtnEnabled toggles the WeChat, Alipay,
 * Google and Huawei buttons present in the current layout.
 */
package com.tormelin.ereader.pay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader3.tww.R

class RechargePayTypeGroupView : LinearLayout {

    companion object {
    }

    /**
     * Last accepted group code; stays 0 until setPayType gets a valid value.
     */
    private var payType = 0
    private var listener: OnPayBtnClickListener? = null

    /**
     * Only the Context-plus-AttributeSet constructor exists, so creating the view in code with
     * just a Context will not compile.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context)
    }

    // data: 1 = inland (WeChat / Alipay), 2 = Google, 3 = Huawei + Google
    fun setPayType(data: Int, showThirdPayment: Boolean = false) {
        // An unknown code returns early, leaving both payType and the buttons already shown
        // unchanged.
        if (data != 1 && data != 2 && data != 3) {
            return
        }
        payType = data
        // Clearing first makes repeated calls replace the buttons instead of stacking a second
        // set.
        if (childCount > 0) {
            removeAllViews()
        }
        when (payType) {
            1 -> {
                // Inflating with attachToRoot false gives the child layout params from this parent
                // without attaching it twice; addView attaches it afterwards.
                val view = LayoutInflater.from(context).inflate(R.layout.recharge_pay_type_group_inland, this, false)
                // The safe call makes a click a no-op while no listener is registered.
                view.findViewById<View>(R.id.wechatPayBtn).throttleClick({
                    listener?.onPayTypeSelected(1)
                })
                view.findViewById<View>(R.id.alipayPayBtn).throttleClick({
                    listener?.onPayTypeSelected(2)
                })
                addView(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.recharge_pay_type_group_google, this, false)
                view.findViewById<View>(R.id.googlePayBtn).throttleClick({
                    listener?.onPayTypeSelected(3)
                })
                addView(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.recharge_pay_type_group_huawei_google, this, false)
                // Google reports 3 in both group 2 and group 3, so the listener cannot tell which
                // group the click came from.
                view.findViewById<View>(R.id.googlePayBtn).throttleClick({
                    listener?.onPayTypeSelected(3)
                })
                view.findViewById<View>(R.id.huaweiPayBtn).throttleClick({
                    listener?.onPayTypeSelected(4)
                })
                addView(view)
            }
        }
        // Added after the group layout, so it sits below those buttons and reports code 5.
        if (showThirdPayment) {
            val view = LayoutInflater.from(context).inflate(R.layout.recharge_pay_type_group_third_payment, this, false)
            view.findViewById<View>(R.id.thirdPaymentPayBtn).throttleClick({
                listener?.onPayTypeSelected(5)
            })
            addView(view)
        }
    }

    private fun initView(context: Context) {
        orientation = VERTICAL
        setPadding(
            DisplayUtil.dp2pxInt(context, 15f), DisplayUtil.dp2pxInt(context, 25f),
            DisplayUtil.dp2pxInt(context, 15f), DisplayUtil.dp2pxInt(context, 25f)
        )
    }

    fun setOnPayBtnClickListener(listener: OnPayBtnClickListener?) {
        this.listener = listener
    }

    fun setPayBtnEnabled(enabled: Boolean) {
        // findViewById searches the inflated children, and the safe call skips buttons the current
        // layout lacks, such as Alipay when group 2 is shown.
        findViewById<View>(R.id.alipayPayBtn)?.isEnabled = enabled
        findViewById<View>(R.id.wechatPayBtn)?.isEnabled = enabled
        findViewById<View>(R.id.googlePayBtn)?.isEnabled = enabled
        findViewById<View>(R.id.huaweiPayBtn)?.isEnabled = enabled
    }

    interface OnPayBtnClickListener {
        fun onPayTypeSelected(payType: Int)
    }
}
