/*
 * One recharge-shop subscription list entry: optional card or bonus data, plus a mutable animation
 * flag.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalRechargeShopSubsListItem(
    val svipCardInfo: SVIPCardInfo? = null,//svip
    val vipCardInfo: SVIPCardInfo? = null,
    val newBonusInfo: DailyCoinsBundleBCardInfo? = null,
    var isPlayNumberAnimationTarget: Boolean = false,
) : Serializable
