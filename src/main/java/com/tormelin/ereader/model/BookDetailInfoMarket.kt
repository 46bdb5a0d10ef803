/*
 * Holds one market-offer block of a book detail response, read by Gson from its capitalised JSON
 * keys, and records the local creation time so a countdown can be derived later.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class
BookDetailInfoMarket(

    @SerializedName("Href")
    val link : String = "",

    /**
     * 倒计时秒数
     */
    @SerializedName("Seconds")
    val countDown : Long = 0L,

    /**
     * 类型，取值见 companion 中的常量
     */
    @SerializedName("Type")
    val type : Int = -1,

    @SerializedName("Text")
    val content : String = "",

    /*
    ButtonText
     */
    @SerializedName("HrefText")
    val btnString :String = "",

    @SerializedName("BuyoutPrice")
    val fixedPriceCoin: String = "",

    @SerializedName("Price")
    val fixedPriceOriginCoin : String = "",

        @SerializedName("DisCount")
    val disCount:  String = "",

    // 倒计时的起算时间（毫秒）
    val lastUpdateTime: Long = System.currentTimeMillis()


    ) : Serializable {
companion object {
    const val LIMIT_FREE_BOOK = 1
    const val LIMIT_FREE_CHAPTER = 2
    const val FIXED_PRICE = 3
    const val DAILY_COINS_BUNDLE = 4
}

    val realActLeftTime: Long
        get() {
            // Remaining seconds are start time plus countdown minus now, truncated; built at
            // 1,000,000 ms with 60 s and read at 1,030,000 ms gives 30, and the result goes
            // negative after expiry.
            return (lastUpdateTime  + countDown * 1000L - System.currentTimeMillis()) / 1000
        }


}
