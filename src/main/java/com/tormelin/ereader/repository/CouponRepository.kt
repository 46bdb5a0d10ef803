/*
 * Fetches the user's coupon page in one request whose body is built from an empty parameter map,
 * returning httpExecute's RequestResult.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.CouponPage
import com.tormelin.ereader.repository.httpapi.CouponApiService

/** The user's coupons, from the server. */
class CouponRepository {
    suspend fun getCouponPage(): RequestResult<out CouponPage> = ReaderHttpRequest.httpExecute {
        // The service is looked up on every call, and nothing is cached.
        CDHttpRequest.getApiService(CouponApiService::class.java)
            .getCouponInfo(CDHttpRequest.createRequestBody(HashMap<String, Any?>()))
    }
}
