/*
 * Serializable entry for one activity zone, holding up to four optional item or card payloads.
 */
package com.tormelin.ereader.model

import java.io.Serializable

/**
 * The payload fields are read-only and nullable, while the two flags are var and can change after
 * construction.
 */
data class LocalRechargeShopActivityZoneListItem(
    val coinShopItem: CoinShopItem? = null,
    val svipCardInfo: SVIPCardInfo? = null,
    val vipCardInfo: SVIPCardInfo? = null,
    val newBonusInfo: DailyCoinsBundleBCardInfo? = null,

    var coinShopItemSpecial: Boolean = false,
    var isPlayNumberAnimationTarget: Boolean = false
) : Serializable
