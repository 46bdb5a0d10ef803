package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.model.RechargeOrderStatusResult
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendPage
import com.tormelin.ereader.model.SkuListPage
import com.tormelin.ereader.model.UnreportedThirdPay
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 充值模块
 */
interface PayBizApiService {

    /**
     * 获取未上报订单状态的第三方订单列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/order/unreportedthirdpay")
    suspend fun getUnreportedThirdPay(@Body requestBody: RequestBody): CDHttpRespData<UnreportedThirdPay>?

    /**
     * 充值挽留信息
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getChargeReturn")
    suspend fun getChargeReturn(@Body requestBody: RequestBody): CDHttpRespData<RechargeDetainmentInfo>?

    /**
     * 新充值页面金币商品列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getNewCoinList")
    suspend fun getNewCoinList(@Body requestBody: RequestBody): CDHttpRespData<CoinShopPage>?

    /**
     * 充值页面每日赠币的金币列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getChargeBonus")
    suspend fun getChargeBonus(@Body requestBody: RequestBody): CDHttpRespData<DailyCoinsBundlePage>?

    /**
     * 刷新充值页数据
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/refreshChargeInfo")
    suspend fun refreshChargeInfo(@Body requestBody: RequestBody): CDHttpRespData<RefreshRechargeRecommendInfo>?

    /**
     * 上报第三方订单已支付
     */
    @CDResponseAnnotation
    @POST("c3/v1/order/thirdpayreported")
    suspend fun reportThirdPay(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    /**
     * 获取所有售卖的商品
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getAllItem")
    suspend fun getAllItem(@Body requestBody: RequestBody): CDHttpRespData<SkuListPage>?

    /**
     * 获取订单的最新状态
     */
    @CDResponseAnnotation
    @POST("/c3/v1/chargeBuyNow/getOrderStatus")
    suspend fun getOrderStatus(@Body requestBody: RequestBody): CDHttpRespData<RechargeOrderStatusResult>?

    /**
     * 金币充值商品列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getCoinItemList")
    suspend fun getCoinItemList(@Body requestBody: RequestBody): CDHttpRespData<RechargeCoinItemListPage>?

    /**
     * 签约卡商品列表
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getSignCardList")
    suspend fun getSignCardItemList(@Body requestBody: RequestBody): CDHttpRespData<RechargeSignCardItemListPage>?

    /**
     * VIP会员商品列表接口
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getVipsCardList")
    suspend fun getVipsCardList(@Body requestBody: RequestBody): CDHttpRespData<RechargeVipsCardItemListPage>?

    /**
     * 上报商品曝光数据
     */
    @CDResponseAnnotation
    @POST("c3/v1/pay/productExposure")
    suspend fun reportProductExposure(@Body requestBody: RequestBody): CDHttpRespData<Any>?

    /**
     * 获取充值返回阅读推荐
     */
    @CDResponseAnnotation
    @POST("c3/v1/recommend/chargeReturnRecommend")
    suspend fun getChargeReturnRecommend(@Body requestBody: RequestBody): CDHttpRespData<ReturnReadRechargeRecommendPage>?
}
