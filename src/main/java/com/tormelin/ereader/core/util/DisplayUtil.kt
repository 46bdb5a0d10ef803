package com.tormelin.ereader.core.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.WindowManager

object DisplayUtil {

    fun applyDimension(context: Context, unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    fun getRawSize(context: Context, unit: Int, value: Float): Float = applyDimension(context, unit, value)

    fun dpToPxFloat(context: Context, dp: Float): Float = applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp)

    /** Rounded to the nearest pixel. */
    fun dpToPx(context: Context, dp: Float): Int = (dpToPxFloat(context, dp) + 0.5f).toInt()

    fun dp2pxInt(context: Context, dp: Float): Int = dpToPx(context, dp)

    fun spToPxFloat(context: Context, sp: Float): Float = applyDimension(context, TypedValue.COMPLEX_UNIT_SP, sp)

    fun spToPx(context: Context, sp: Float): Int = (spToPxFloat(context, sp) + 0.5f).toInt()

    fun sp2pxInt(context: Context, sp: Float): Int = spToPx(context, sp)

    /**
     * Sizes from a design [designWidthDp] wide scale with the screen width, so the layout keeps its
     * proportions on any screen.
     */
    fun dpToPxWithDesignWidth(context: Context, designWidthDp: Int, dp: Float): Int =
        (dp * getScreenWidth(context) / designWidthDp + 0.5f).toInt()

    fun dp2pxIntInStrictDesignSize(context: Context, designWidthDp: Int, dp: Float): Int =
        dpToPxWithDesignWidth(context, designWidthDp, dp)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getStatusBarHeight(context: Context): Int = getSystemDimen(context, "status_bar_height")

    fun getNavigationBarHeight(context: Context): Int = getSystemDimen(context, "navigation_bar_height")

    private fun getSystemDimen(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** [brightness] runs from 0 to 255; it applies to this window only. */
    fun setBrightness(activity: Activity, brightness: Int) {
        val params = activity.window.attributes
        params.screenBrightness = brightness / 255f
        activity.window.attributes = params
    }

    /** Gives the window back to the system brightness. */
    fun setAutoBrightness(activity: Activity) {
        val params = activity.window.attributes
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = params
    }
}
