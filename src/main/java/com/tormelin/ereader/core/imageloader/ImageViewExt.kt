package com.tormelin.ereader.core.imageloader

import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Loads [model] (a URL, file, uri, drawable ...) into this view through [CDImageLoader]. A failed
 * or missing image shows [placeholder] unless [error] or [fallback] say otherwise. The loader never
 * crossfades, so [dontAnimate] has nothing to switch off.
 */
fun ImageView.loadImage(
    model: Any?,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes error: Int = placeholder,
    @DrawableRes fallback: Int = error,
    skipMemoryCache: Boolean = false,
    skipDiskCache: Boolean = false,
    allowAutoRgb565: Boolean = false,
    forceRgb565: Boolean = false,
    dontAnimate: Boolean = false,
) = CDImageLoader.load(
    this, model, placeholder, error, fallback,
    skipMemoryCache, skipDiskCache, allowAutoRgb565, forceRgb565
)

/**
 * The placeholder also serves as the error and fallback image, through the defaults.
 */
fun ImageView.setImageUrl(url: String?, @DrawableRes placeholder: Int = 0) = loadImage(url, placeholder)

/**
 * No placeholder shows while loading. Since fallback defaults to error, errorResId also covers a
 * null URL.
 */
fun ImageView.loadBookCover(coverUrl: String?, @DrawableRes errorResId: Int) = loadImage(coverUrl, error = errorResId)
