/*
 * Holds the header of a bookstore channel section, read from JSON by Gson: title, button,
 * countdown and grid size. The style string maps to one of the integer constants below through
 * bookstoreItemType. getActTime counts the countdown from lastUpdateTime, which the constructor
 * sets to the creation time when no value is given.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BookstoreChannelItemHead(
    @SerializedName(value = "Id")
    val id: Int = 0,
    @SerializedName(value = "Title")
    val title: String = "",
    @SerializedName(value = "ListType")
    val type: Int = 0,
    @SerializedName(value = "Style")
    val style: String = "",
    @SerializedName(value = "ButtonHref")
    val buttonLink: String = "",
    @SerializedName(value = "ButtonText")
    val buttonText: String = "",
    @SerializedName(value = "ButtonIcon")
    val buttonIcon: String = "",
    @SerializedName(value = "CountDown")
    val countDown: Long = 0L,
    @SerializedName(value = "Rows")
    val rowLength: Int = 0,
    @SerializedName(value = "Columns")
    val columnLength: Int = 0,
    val lastUpdateTime: Long = System.currentTimeMillis()
) : Serializable {
    /**
     * Each constant is a distinct Int from 0 to 24, and TYPE_NONE (0) stands for any unrecognised
     * style. The numbers do not follow name order: S5 is 20 and A12 is 21.
     */
    companion object {
        const val TYPE_NONE = 0

        const val H1 = 1

        const val H2 = 2

        const val H3 = 3

        const val H4 = 4

        const val H5 = 5

        const val H6 = 6

        const val A1 = 7

        const val A2 = 8

        const val A3 = 9

        const val A4 = 10

        const val A5 = 11

        const val A6 = 12

        const val A7 = 13

        const val A8 = 14

        const val A9 = 15

        const val A10 = 16

        const val A11 = 17

        const val S1 = 18

        const val S2 = 19

        const val S5 = 20

        const val A12 = 21

        const val A13 =22

        const val H7 = 23

        const val H10 = 24

    }

    val bookstoreItemType: Int get() {
        // The match is exact and case-sensitive and runs on every access, so "h1" or an empty
        // style yields TYPE_NONE.
        return when (style) {
            "H1" -> H1
            "H2" -> H2
            "H3" -> H3
            "H4" -> H4
            "H5" -> H5
            "H6" -> H6
            "H7" -> H7
            "A1" -> A1
            "A2" -> A2
            "A3" -> A3
            "A4" -> A4
            "A5" -> A5
            "A6" -> A6
            "A7" -> A7
            "A8" -> A8
            "A9" -> A9
            "A10" -> A10
            "A11" -> A11
            "A12" -> A12
            "A13" -> A13
            "S1" -> S1
            "S2" -> S2
            "S5" -> S5
            "H10" -> H10
            else -> TYPE_NONE
        }
    }

    fun getActTime(): Long {
        // The result is the remaining countdown in whole seconds, using Long division that
        // truncates toward zero. For example, with countDown 90 at 30 s after lastUpdateTime, the
        // result is 60. Once the time has passed, the result turns negative.
        return ((lastUpdateTime + countDown * 1000 - System.currentTimeMillis()) / 1000)
    }
}
