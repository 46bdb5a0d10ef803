/*
 * Renders one bottom-navigation tab from the bottom_tab_item layout, with a title, an icon and a
 * small tip marker. bindItem picks the selected or normal drawable from a LocalBottomTabItem and
 * then lays the tab out in one of two ways. If the drawable is a LottieDrawable, the title is
 * hidden, the icon is enlarged and the animation loops. Any other drawable gets a square
 * normal-size icon with the title shown. setLottiePlaying later pauses or resumes that animation,
 * and the tip marker's visibility is switched on its own.
 */
package com.tormelin.ereader.ui.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieDrawable
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.getDp
import com.tormelin.ereader.model.LocalBottomTabItem

class BottomTabItemView : FrameLayout {

    private lateinit var titleView: TextView
    private lateinit var iconView: ImageView
    /**
     * Callers can read the marker, but only this class assigns it.
     */
    lateinit var tipView: View
        private set

    constructor(context: Context) : super(context) {
        val view = inflate(context, R.layout.bottom_tab_item, this)
        titleView = view.findViewById(R.id.titleView)
        iconView = view.findViewById(R.id.iconView)
        tipView = view.findViewById(R.id.tipView)
        // INVISIBLE keeps the marker's layout space, unlike GONE.
        tipView.visibility = View.INVISIBLE
    }

    /**
     * The as? cast makes this a no-op when the current icon is not a LottieDrawable, and any
     * exception from play or pause is swallowed.
     */
    fun setLottiePlaying(isPlaying: Boolean){
        try {
            (iconView.drawable as? LottieDrawable)?.run {
                if(isPlaying){
                    playAnimation()
                }else{
                    pauseAnimation()
                }
            }
        } catch (e: Exception) {

        }
    }

    fun bindItem(data: LocalBottomTabItem, isCurrent: Boolean) {
        (iconView.drawable as? LottieDrawable)?.pauseAnimation()
        titleView.text = data.titleStr
        titleView.setTextColor(data.titleColorList)

        if (isCurrent) {
            iconView.setImageDrawable(data.selectedIconDrawable)
        } else {
            iconView.setImageDrawable(data.normalIconDrawable)
        }

        val iconLayoutParams = iconView.layoutParams

        val tipLayoutParams = tipView.layoutParams

        // The branch is decided by the drawable just set above, so the same item can take
        // different branches when selected and when not.
        if (iconView.drawable is LottieDrawable) {
            titleView.visibility = View.GONE
            iconLayoutParams.height =
                resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_big_size)
            // Only the height is fixed to the big size; the width follows the content instead of
            // being forced square.
            iconLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            iconView.layoutParams = iconLayoutParams

            // Margins can only be set when the parent gives MarginLayoutParams; otherwise the
            // marker keeps its old position.
            if (tipLayoutParams is ViewGroup.MarginLayoutParams) {
                tipLayoutParams.marginStart =
                    resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_tip_big_size_left_margin)
                tipLayoutParams.topMargin = getDp(3)
                tipView.layoutParams = tipLayoutParams
            }
            (iconView.drawable as LottieDrawable).repeatCount = -1
            (iconView.drawable as LottieDrawable).playAnimation()
        } else {
            // Static icons are square, with both sides set to the normal size.
            val normalTabIconSize =
                resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_normal_size)
            titleView.visibility = View.VISIBLE
            iconLayoutParams.height = normalTabIconSize
            iconLayoutParams.width = normalTabIconSize
            iconView.layoutParams = iconLayoutParams

            if (tipLayoutParams is ViewGroup.MarginLayoutParams) {
                tipLayoutParams.marginStart =
                    resources.getDimensionPixelSize(R.dimen.main_bottom_tab_item_tip_normal_left_margin)
                tipLayoutParams.topMargin = getDp(1)
                tipView.layoutParams = tipLayoutParams
            }
        }
    }

    fun setTipViewVisible(isVisible: Boolean) {
        // Hiding uses INVISIBLE, the same state as at construction.
        if (isVisible) {
            tipView.visibility = View.VISIBLE
        } else {
            tipView.visibility = View.INVISIBLE
        }
    }
}
