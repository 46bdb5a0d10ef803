package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 支付方式信息
 */
data class PaymentTypeInfo(
    /**
     * 支付ICON路径
     */
    @SerializedName(value = "ImgUrl")
    val imgUrl: String = "",
    /**
     * 支付方式名称
     */
    @SerializedName(value = "Name")
    val name: String = "",
    /**
     * 支付方式编码，参考 PaymentType
     */
    @SerializedName(value = "Code")
    val code: Int = 12,
    /**
     * 最小金额
     */
    @SerializedName(value = "MinMoney")
    val minMoney: Double = 0.0,
    /**
     * 多种货币对应的支付提示说明, 提示：name需要区分
     */
    @SerializedName(value = "Tip")
    val tip: String = "",
    /**
     * 夜间模式图标
     */
    @SerializedName(value = "ImgUrlBlack")
    val imgNightUrl: String = "",
    /**
     * 第三方支付链接
     */
    @SerializedName(value = "PayUrl")
    val thirdPaymentUrl: String = "",

    /**
     * 支付方式id
     */
    @SerializedName(value = "PmId")
    val pmId: String = "",

    /**
     * 支付渠道
     */
    @SerializedName(value = "Payment_Channel")
    val unifiedChannel: String = "",

    /**
     * 区域code
     */
    @SerializedName(value = "Country")
    val country: String = "",

    /**
     * 支付编码
     */
    @SerializedName(value = "PayId")
    val payId: String = "",

    /**
     * 判断是否是H5支付
     */
    @SerializedName(value = "IsH5")
    val isH5: Boolean = false,

    /**
     * 支付参数
     */
    @SerializedName(value = "PayParam")
    val payParam: String = "",

    /**
     * 充值赠送比例
     */
    @SerializedName(value = "ThirdPaymentRate")
    val thirdPaymentRate: Double = 0.0,

    /**
     * 区分2种tip是否是新支付功能说明
     */
    @SerializedName(value = "IsNewTip")
    val isNewTip: Boolean = false,

    /**
     * UI表现形式： 1-默认显示， 2-弱化显示
     */
    @SerializedName(value = "UIStyle")
    val uiStyle: Int = 1,

    /**
     * 子渠道ID
     */
    @SerializedName(value = "Payment_Channel_Id")
    val paymentChannelId: String = "",

    /**
     * 支付页类型：0-直接拉起第三方，1-付费聚合页，2-网银聚合页
     */
    @SerializedName(value = "PayLinkPageType")
    val payLinkPageType: Int = 0,

    /**
     * 支付比例
     */
    @SerializedName(value = "PayRate")
    val payRate: Double = 0.0,
    /**
     * 子渠道 id 平台ID+渠道ID+币种ID
     */
    @SerializedName(value = "Payment_Channel_Way")
    val paymentChannelWay: String = "",
    /**
     * 送审包ID 100 正式包id
     */
    @SerializedName(value = "PackageId")
    val packageId: String = "",
    /**
     * 支付类型：1：阅星，2：微信，3：支付宝，4:数豆， 5:j 钻石， 6：印度-PayTM， 7:信用卡类（非特殊类），
     * 8：数豆(低版本)，9:快充，10:信用卡类（特殊类），11:pp支付，12：系统支付，13：阅星(低版本)，
     * 14：信用卡快充-APP，15：信用卡快充-短信，16：直接用阅星支付(低版本)，17：旧版pp，18：新版pp，19:支付宝提升专用，其它待定
     */
    @SerializedName(value = "PayType")
    val payType: Int = 0,
    /**
     * true:Code为12(未指定), false:不为12
     */
    val isUnspecified: Boolean = false
) : Serializable
