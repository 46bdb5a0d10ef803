/*
 * Holds a decoded server reply: a status code, a description and a typed payload that stays null
 * when absent.
 */
package com.tormelin.component.pay.base.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class PayHttpRespData<T>(
    @SerializedName("StatusCode")
    val statusCode: Int = 0,

    @SerializedName("Description")
    val description: String = "",

    @SerializedName("ResponseObject")
    val data: T? = null,
) : Serializable {

    fun isSuccess(): Boolean {
        // Only status 1 counts as success, so the default of 0 reads as failure.
        return statusCode == 1
    }
}
