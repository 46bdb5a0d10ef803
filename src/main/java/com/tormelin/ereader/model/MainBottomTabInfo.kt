/*
 * One bottom navigation tab read by Gson, with title colors and icons for its default and selected
 * states.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Gson can use the generated no-arg constructor and keep these
 * values for absent keys.
 */
data class MainBottomTabInfo(
    @SerializedName("NavType")
    val type: Int = 0, //底部tab类型
    @SerializedName("Title")
    val title: String = "", //标题
    @SerializedName("TitleDefaultColor")
    val titleDefaultColor :String = "#aaaaaa",
    @SerializedName("TitleSelectedColor")
    val titleSelectedColor :String = "#ea328d",
    @SerializedName("DefaultIcon")
    val normalIcon :String = "",
    @SerializedName("SelectedIcon")
    val selectedIcon :String = "",
    @SerializedName("DefaultIconIsDynamic")
    val normalIconIsDynamic :Boolean = false,
    @SerializedName("SelectedIconIsDynamic")
    val selectedIconIsDynamic  :Boolean = false
) : Serializable
