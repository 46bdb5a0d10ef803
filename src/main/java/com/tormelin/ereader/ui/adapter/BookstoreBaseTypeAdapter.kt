/*
 * Base for bookstore adapters that picks colors and drawable ids by a night-mode flag fixed at
 * construction. Each value is computed lazily on first read and cached. Subclasses read it through
 * a plain getter such as titleColorValue while binding rows, so the hex string is not parsed again
 * for every row. createGradientDrawable builds a rounded gradient from two hex color strings
 * through ImageUtil.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.dpFloat
import com.tormelin.ereader.core.util.ImageUtil

abstract class BookstoreBaseTypeAdapter<T>(
    val isNightThemeMode: Boolean,
    @LayoutRes layoutResId: Int,
) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {

    /**
     * isNightThemeMode is a val, so a cached choice never goes stale. The night or day branch is
     * fixed for the adapter's whole life.
     */
    private val titleColorLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) Color.parseColor("#8c1e55") else Color.parseColor("#ea328d")
    }

    private val tagBackgroundLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) R.drawable.bookstore_item_type_list_item_tag_bg_night else R.drawable.bookstore_item_type_list_item_tag_bg
    }

    private val subtitleColorLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) Color.parseColor("#61ffffff") else Color.parseColor("#999999")
    }

    private val giftIconLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) R.drawable.bookstore_item_type_a9_list_item_gift_icon_night else R.drawable.bookstore_item_type_a9_list_item_gift_icon
    }

    private val priceColorLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) Color.parseColor("#8c1e55") else Color.parseColor("#ea328d")
    }

    private val coinIconLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) R.drawable.bookstore_item_type_a9_list_item_coin_icon_night else R.drawable.bookstore_item_type_a9_list_item_coin_icon
    }

    private val bodyTextColorLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) Color.parseColor("#deffffff") else Color.parseColor("#333333")
    }

    private val hintColorLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) Color.parseColor("#61ffffff") else Color.parseColor("#999999")
    }

    private val secondaryColorLazy: Lazy<Int> = lazy {
        if (isNightThemeMode) Color.parseColor("#61ffffff") else Color.parseColor("#999999")
    }

    /**
     * These getters return plain Ints, not Lazy. Reading one for the first time triggers its
     * parse, and later reads use the cached value.
     */
    val titleColorValue get() = titleColorLazy.value
    val tagBackgroundValue get() = tagBackgroundLazy.value
    val subtitleColorValue get() = subtitleColorLazy.value
    val giftIconValue get() = giftIconLazy.value
    val priceColorValue get() = priceColorLazy.value
    val coinIconValue get() = coinIconLazy.value
    val bodyTextColorValue get() = bodyTextColorLazy.value
    val hintColorValue get() = hintColorLazy.value
    val secondaryColorValue get() = secondaryColorLazy.value

    /**
     * Color.parseColor throws IllegalArgumentException for a malformed startColor or a malformed
     * non-blank endColor. Only endColor has a fallback.
     */
    fun createGradientDrawable(startColor: String, endColor: String, isRtl: Boolean): GradientDrawable {
        val radius = 4.dpFloat
        val start = Color.parseColor(startColor)
        // A blank end color falls back to white, so "#ff0000" with "" fades from red to white.
        val end = if (endColor.isBlank()) Color.WHITE else Color.parseColor(endColor)
        return ImageUtil.createGradientDrawable(start, end, radius, isRtl)
    }
}
