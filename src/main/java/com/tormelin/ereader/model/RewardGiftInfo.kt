/*
 * Describes a reward gift parsed from JSON, with its cost, display text, action strings and
 * payment type. isSupportEditCount combines isMultiple with type to decide whether the gift count
 * can be edited.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RewardGiftInfo(
    @SerializedName("GiftIcon")
    val giftIcon :String = "",//礼物Icon
    @SerializedName("NeedPayNum")
    val needPayNum :Int = 0,//消耗条数
    @SerializedName("Title")
    val title :String = "",//标题
    @SerializedName("GiftName")
    val giftName :String = "",//礼物名称
    @SerializedName("BtnTitle")
    val btnTitle :String = "",
    @SerializedName("BtnNdaction")
    val btnNdAction :String = "",
    @SerializedName("GiftId")
    val giftId :String = "",
    @SerializedName("GiftEffect")
    val giftEffect :String = "",//特效的url
    @SerializedName("TipStr")
    val tipStr :String = "",//多选一tip
    @SerializedName("GiftType")
    val type :Int = 0,//礼物类型（1 = 金币支付，2 = 福利点支付，3=免费赠送）
    @SerializedName("IsDefault")
    val isDefault :Int = 0,//默认选中
    @SerializedName("IsMultiple")
    val isMultiple :Boolean = false,//是否多选一
    ):Serializable{

    /**
     * 是否支持编辑礼物数
     */
    fun isSupportEditCount():Boolean{
        // The count is editable only for multiple-choice gifts that are not free: isMultiple true
        // with type 1 or 2 gives true, and type 3 gives false.
        return isMultiple && TYPE_FREE != type
    }

    companion object{
        const val TYPE_COINS = 1 //金币
        const val TYPE_POINTS = 2 //福利点
        const val TYPE_FREE = 3//免费
    }
}
