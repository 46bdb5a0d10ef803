/*
 * Describes one local push notification read by Gson, and maps each image URL to a cache file
 * under the user image directory. The file name comes from CipherUtil.getStringMd5 of the URL, so
 * the same URL gives the same path each time. The bitmap loaders decode from that path, so an
 * image must be saved there first.
 */
package com.tormelin.ereader.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 消息id
 * 标题
 * 标题颜色
 * 副标题
 * 副标题颜色
 * 消息类型
 * 背景图地址
 * 右侧图标地址
 * 跳转链接
 */
data class LocalPushNotificationInfo(
    @SerializedName("Id")
    val id: Long = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("TitleColor")
    val titleColor: String = "#141414",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("SubTitleColor")
    val subTitleColor: String = "#4c5456",
    @SerializedName("Template")
    val type: Int = 2,
    @SerializedName("BackgroundImg")
    val backgroundImgUrl: String = "",
    @SerializedName("RightImg")
    val rightImgUrl: String = "",
    @SerializedName("Link")
    val link: String = ""
) : Serializable {
    fun getBackgroundImageFilePath(): String {
        // This uses the same prefix as the right image path, so both images share one directory
        // and two equal URLs share one file.
        return AppBizDataManager.userImgDirPath() + "/local_push_img_" + CipherUtil.getStringMd5(backgroundImgUrl)
    }
    fun getRightImageFilePath(): String {
        return AppBizDataManager.userImgDirPath() + "/local_push_img_" + CipherUtil.getStringMd5(rightImgUrl)
    }
    fun needDownloadBackground(): Boolean {
        // A blank URL means there is no image to fetch, and the bitmap loaders apply the same
        // test.
        return !backgroundImgUrl.isNullOrBlank()
    }
    fun needDownloadRightIcon(): Boolean {
        return !rightImgUrl.isNullOrBlank()
    }
    fun getBackgroundImageBitmap(): Bitmap? {
        if (backgroundImgUrl.isNullOrBlank()) {
            return null
        }
        try {
            val path = getBackgroundImageFilePath()
            // decodeFile returns null when the file is missing or cannot be decoded.
            return BitmapFactory.decodeFile(path)
        } catch (e: Throwable) {
            // an unreadable cached image yields no bitmap
        }
        return null
    }
    fun getRightImageBitmap(): Bitmap? {
        if (rightImgUrl.isNullOrBlank()) {
            return null
        }
        try {
            val path = getRightImageFilePath()
            return BitmapFactory.decodeFile(path)
        } catch (e: Throwable) {
            // an unreadable cached image yields no bitmap
        }
        return null
    }
}
