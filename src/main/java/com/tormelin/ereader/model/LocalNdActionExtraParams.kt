package com.tormelin.ereader.model

import java.io.Serializable

/**页面跳转携带的参数数据*/
data class LocalNdActionExtraParams(
    val from: String = "", //跳转来源
    val fromExtParam: String = "",  //跳转来源的扩展参数
    val activityRequestCode: Int = -1,  //页面需要获取返回值时携带的requestCode
    val watchRewardAdFrom: String = "",  //激励视频广告上报参数：from
    val bookId: String = "",  //书本ID
    val pageSource: String = "",  //书本的pageSource
    val isChangeBook: Boolean? = null,  //是否换书，未设置时为null
    val rechargeTarget: Int = -1,  //充值选项
    val rechargeExtParam: String = "",  //充值选项的扩展参数
    val watchRewardAdTarget: String = "",  //激励视频广告上报参数：target
    val watchRewardAdExposureKey: String = "",  //激励视频广告上报参数：exposureKey
    val watchRewardAdNeedFreeze: Boolean = true,  //激励视频广告上报参数：needFreeze
    var admobReportToFirebasePlacementId: String = "", // 上报 firebase 时使用的广告位ID
    var bookstoreFlag: Boolean = false, // 书城标识
    var enableNightTheme: Boolean = false, // 标识是否启用夜间模式
    var readBookHalfScreenFlag: Boolean = false,// 标识是否阅读半屏书
    val isIgnorePageAnalyse: Boolean = false, // 不做页面统计
    val customizeId: String = "", // 激励视频广告上报参数
    val eventCatName: String = "",
    val ga_scene: String = "",
    val adPage: String = "",
    val adPlace: String = "",
    val adSoltKey: String = "",
) : Serializable
