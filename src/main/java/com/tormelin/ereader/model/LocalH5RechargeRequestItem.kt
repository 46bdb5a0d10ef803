/*
 * Holds one recharge request's pay server code, custom data, recharge target and extra parameter,
 * all required.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalH5RechargeRequestItem(
    val payServerCode: Int,
    val payCustomData: String,
    val rechargeTarget: Int,
    val rechargeExtParam: String,
) : Serializable
