/*
 * Declares one Retrofit endpoint that POSTs a caller-encoded RequestBody to
 * c3/v1/coupon/couponInfo and returns the reply as a nullable CDHttpRespData of CouponPage.
 */
package com.tormelin.ereader.repository.httpapi

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CouponPage

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface CouponApiService {

    @CDResponseAnnotation
    @POST("c3/v1/coupon/couponInfo")
    suspend fun getCouponInfo(
        @Body requestBody: RequestBody,
    ): CDHttpRespData<CouponPage>?

}
