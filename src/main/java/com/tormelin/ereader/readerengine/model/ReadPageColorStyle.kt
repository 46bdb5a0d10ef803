/*
 * Describes one reader theme's title, text and background colors, and decides whether the
 * background is a plain color or a bitmap. createBgBitmap decodes that bitmap from assets or from
 * a downloaded file, scaled to the screen size. When the file is absent, it asks
 * ReadBookDataManager to download it and returns null for now. fullId prefixes the id by theme
 * kind.
 */
package com.tormelin.ereader.readerengine.model

import android.graphics.Bitmap

import androidx.annotation.ColorInt

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.repository.biz.ReadBookDataManager

import java.io.File
import java.io.Serializable

/**
 * 主题配色
 * @param bgType 背景类型
 * @param bgFileName 背景图片名称
 * @param bgImgUrl 背景图片网络地址
 * @param isCustom 是否为自定义系统背景
 */
data class ReadPageColorStyle(
    val id: Int,
    val isCustom: Boolean,
    val isNight: Boolean,
    val name: String,
    @ColorInt val titleColor: Int = CDApplication.appContext.resources.getColor(R.color.read_title_color_1),
    @ColorInt val textColor: Int = CDApplication.appContext.resources.getColor(R.color.read_text_color_1),
    val bgType: Int = BG_TYPE_DEFAULT,
    @ColorInt val bgColor: Int = CDApplication.appContext.resources.getColor(R.color.read_background_1),
    val bgFileName: String = "",
    val thumbnailImgUrl: String = "",
    val bgImgUrl: String = "",
    val isTrial: Boolean = false
) : Serializable {

    /**
     * Default and solid-color types count as color backgrounds, while assets and file types need a
     * bitmap.
     */
    fun bgIsColor(): Boolean {
        return bgType == BG_TYPE_DEFAULT || bgType == BG_TYPE_COLOR
    }

    /**
     * True only for custom themes whose background is not a color.
     */
    val isRealBitmapStyle: Boolean
        get() = isCustom && !bgIsColor()

    /**
     * Returns null for color types, blank file names, missing files or any exception while
     * decoding.
     */
    fun createBgBitmap(): Bitmap? {
        return try {
            if (bgType == BG_TYPE_ASSETS || bgType == BG_TYPE_FILE) {
                if (bgFileName.isNotBlank()) {
                    val displayMetrics = CDApplication.appContext.resources.displayMetrics
                    if (bgType == BG_TYPE_ASSETS) {
                        ImageUtil.decodeSampledBitmapFromAsset(
                            CDApplication.appContext.assets,
                            bgFileName,
                            displayMetrics.widthPixels,
                            displayMetrics.heightPixels
                        )
                    } else {
                        val imgPath = ReadBookDataManager.getReadBgImgPath(bgFileName)
                        // A missing file triggers a download request for this style, and the
                        // explicit return exits the whole method with null.
                        if (File(imgPath).exists()) {
                            // File images are decoded as RGB_565, with two bytes per pixel and no
                            // alpha; asset images pass no config.
                            ImageUtil.decodeSampledBitmapFromFile(
                                imgPath,
                                displayMetrics.widthPixels,
                                displayMetrics.heightPixels,
                                Bitmap.Config.RGB_565
                            )
                        } else {
                            ReadBookDataManager.checkReadBackgroundDownload(this)
                            return null
                        }
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Gives an empty string for every type except BG_TYPE_FILE, which gets the image path keyed by
     * the id.
     */
    fun getBgBitmapDownloadSavePath(): String {
        return if (bgType != BG_TYPE_FILE) {
            ""
        } else {
            ReadBookDataManager.getReadBgImgPath(id.toString())
        }
    }

    /**
     * With id 5, a custom theme gives sf5 even if it is night, a non-custom night theme gives nc5,
     * and any other gives dc5.
     */
    val fullId: String
        get() = if (isCustom) {
            "sf$id"
        } else if (isNight) {
            "nc$id"
        } else {
            "dc$id"
        }

    companion object {
        /**
         * 默认背景色
         */
        const val BG_TYPE_DEFAULT = 0

        /**
         * 纯色背景
         */
        const val BG_TYPE_COLOR = 1

        /**
         * 来自Assets目录
         */
        const val BG_TYPE_ASSETS = 2

        /**
         * 来自网络
         */
        const val BG_TYPE_FILE = 3
    }
}
