/*
 * Serializable merchandise settings holding its categories; omitted id and name are taken from
 * CDPay at each construction, and rate defaults to 100.
 */
package com.tormelin.component.pay.base.model

import com.tormelin.component.pay.base.CDPay
import java.io.Serializable

data class PayServerConfigMerchandise(
    var id: Long = CDPay.merchantId,
    var name: String = CDPay.mMerchandiseName,
    var rate: Int = 100,
    val categoryList: ArrayList<PayServerConfigCategory> = ArrayList(),
): Serializable {
}
