/*
 * Pay-hint action for the read page; rechargeTarget defaults to -1, which isRechargeTargetValid
 * treats as unset.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReadPagePayHintNdAction(
    val ndAction: String = "",
    val rechargeTarget: Int = -1,
    val pageSource: String = ""
) : Serializable {
    fun isRechargeTargetValid(): Boolean {
        return rechargeTarget != -1
    }
}
