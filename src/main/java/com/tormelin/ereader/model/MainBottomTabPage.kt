package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * 底部tab实体对象
 */
data class MainBottomTabPage(
    @SerializedName("BottomNavInfoList")
    val bottomTabInfoList: ArrayList<MainBottomTabInfo> = arrayListOf()
) : Serializable
