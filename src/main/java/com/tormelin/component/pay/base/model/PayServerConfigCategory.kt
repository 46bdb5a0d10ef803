/*
 * A serializable, mutable payment category with a code, display fields and its list of channels,
 * buildable with no arguments.
 */
package com.tormelin.component.pay.base.model

import java.io.Serializable

data class PayServerConfigCategory(
    var code: Int = 1,
    var name: String = "",
    var viewType: Int = 1,
    var subTitle: String = "",
    var channelList: ArrayList<PayServerConfigChannel> = ArrayList()
): Serializable
