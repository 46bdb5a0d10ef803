/*
 * A serializable payment channel entry where payType and payId default to -1 and amountLimit
 * defaults to 0.
 */
package com.tormelin.component.pay.base.model

import java.io.Serializable

data class PayServerConfigChannel(
    var name: String = "",
    var description: String = "",
    var payType: Int = -1,
    var payId: Int = -1,
    var viewType: Int = 1,
    var weixinItems: String = "",
    var amountLimit: Int = 0
): Serializable
