package com.tormelin.component.pay.base.internal

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayServerConfigMerchandise
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface PayApiService {

    /** Reports a paid store purchase to the order's callback address; the server answers "success". */
    @GET
    suspend fun getAsString(@Url url: String): ResponseBody

    /** The merchandise with its pay categories and channels. */
    @CDResponseAnnotation
    @POST("c3/v1/pay/getPayConfig")
    suspend fun getPayConfig(@Body requestBody: RequestBody): CDHttpRespData<PayServerConfigMerchandise>?

    /** Creates an unpaid order for one item. */
    @CDResponseAnnotation
    @POST("c3/v1/order/create")
    suspend fun createOrder(@Body requestBody: RequestBody): CDHttpRespData<PayCreateOrderResult>?
}
