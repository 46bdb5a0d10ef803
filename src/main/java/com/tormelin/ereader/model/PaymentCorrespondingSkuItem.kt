package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//支付渠道内的商品项
data class PaymentCorrespondingSkuItem(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Code")
    val code: Int = 12,
    //商品id
    @SerializedName("ItemId")
    val itemId: String = "",
    //支付类型
    @SerializedName("ShopPayType")
    val shopPayType: Int = 0,

    @SerializedName("ExtStr")
    val extStr: String = "",

    @SerializedName("Percentage")
    val percentage: String = "",

    @SerializedName("TipStr")
    val tipStr: String = "",
    //标题
    @SerializedName("Title")
    val title: String = "",

    @SerializedName("SubTitle")
    val subTitle: String = "",

    @SerializedName("LocalizedSubTitle")
    val localizedSubTitle: String = "",
    //合计
    @SerializedName("TotalStr")
    val totalStr: String = "",
    //按钮文案
    @SerializedName("BtnText")
    val btnText: String = "",

    @SerializedName("SvipType")
    val svipType: Int = 0,
    //原价
    @SerializedName("OriginalTitle")
    val originalTitle: String = "",

    @SerializedName("CardValidityType")
    val cardValidityType: Int = 1,
    //角标
    @SerializedName("CornerMark")
    val cornerMark: String = "",

    @SerializedName("AtOnceGetMoneyStr")
    val atOnceGetMoneyStr: String = "",

    @SerializedName("ChargeType")
    val chargeType: Int = 0,
    //定价
    @SerializedName("PriceFloat")
    val priceFloat: Float = 0f,

    @SerializedName("PriceTitleFloat")
    val priceTitleFloat: Float = 0f,
    //原价
    @SerializedName("OriginalTitleFloat")
    val originalTitleFloat: Float = 0f,

    @SerializedName("ThirdSeal")
    val thirdSeal: PaymentCorrespondingSkuThirdSeal? = null,

    @SerializedName("ToPayInfo")
    val toPayInfo: PaymentTypeInfo? = null,
    //是否隐藏
    @SerializedName("IsHide")
    val isHide: Boolean = false,

    @SerializedName("AvgPriceForDayStr")
    val avgPriceForDayStr: String = "",

    @SerializedName("AvgPriceRatio")
    val avgPriceRatio: Float = 0f,
) : Serializable {}
