/*
 * Serializable bundle describing one payment option: the server pay code, the pay request, its
 * type info, a recharge target and extra parameter, and optional analytics parameters.
 */
package com.tormelin.ereader.readerengine.model

import androidx.annotation.Keep

import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.SensorsDataReportParam
import com.tormelin.ereader.model.PaymentTypeInfo

import java.io.Serializable

/**
 * @param payCodeServer 支付类型
 * @param rechargeTarget -1：无效
 */
@Keep
data class ReadPagePayRequestItem(
    val payCodeServer:Int,
    val payRequestItem: PayRequestItem,
    val paymentTypeInfo: PaymentTypeInfo,
    val rechargeTarget: Int, // -1：无效
    val rechargeExtParam: String,
    val sensorsDataReportParam: SensorsDataReportParam? = null
) : Serializable {
    /**
     * Only -1 is invalid; any other value, including 0 or other negatives, counts as valid.
     */
    val isRechargeTargetValid: Boolean
        get() {
            return rechargeTarget != -1
        }
}
