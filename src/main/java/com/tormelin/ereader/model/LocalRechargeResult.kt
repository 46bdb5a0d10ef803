/*
 * Serializable recharge result; every field has a default, so it can be built without arguments.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalRechargeResult(
    val rechargeTarget: Int = -1,
    val rechargeExtParam: String = "",
    val cdOrderId: String = "",
    val customData: String = ""
) : Serializable
