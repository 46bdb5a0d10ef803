/*
 * Holds a reading push task parsed by Gson, with each field bound to a capitalized JSON key and
 * given a Kotlin default for when that key is absent.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key AppEvaluateInfo fills appRatingPage, which stays null when that key is missing.
 */
data class ReadingPushTask(
        @SerializedName("IsShow")
        val isShow: Boolean = false,
        @SerializedName("Title")
        val title: String = "",
        @SerializedName("SubTitle")
        val subTitle: String = "",
        @SerializedName("TaskId")
        val taskId: Int = 0,
        @SerializedName("ImgUrl")
        val imgUrl: String = "",
        @SerializedName("BtnName")
        val btnName: String = "",
        @SerializedName("NdAction")
        val ndAction: String = "",
        @SerializedName("AppEvaluateInfo")
        val appRatingPage: AppRatingPage? = null
) : Serializable
