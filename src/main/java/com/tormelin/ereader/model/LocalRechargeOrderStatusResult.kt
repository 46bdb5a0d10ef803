/*
 * Serializable value object that carries the result of checking a recharge order's status.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalRechargeOrderStatusResult(
    val isSuccess: Boolean,
    val resultStr: String,
    val customData: String,
    val rechargeTarget: Int,
    val rechargeExtParam: String,
    val isRetry: Boolean
) : Serializable
