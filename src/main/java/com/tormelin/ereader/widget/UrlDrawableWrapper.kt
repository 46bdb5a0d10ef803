package com.tormelin.ereader.widget

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.graphics.drawable.DrawableWrapper

/**
 * DrawableWrapper is a restricted API; the url parameter is not used and the wrapper only
 * shows a transparent color.
 */
@SuppressLint("RestrictedApi")
class UrlDrawableWrapper(url: String?) : DrawableWrapper(ColorDrawable(Color.TRANSPARENT)) {

}
