/*
 * A full-size frame that shows the privacy sheet content pinned to the bottom and centred
 * horizontally, and forwards title, subtitle, footer and action setup to it. A tap on the area
 * outside the content, or on the content's close button, calls onCloseClickListener, while taps on
 * the content itself are swallowed. Window insets move the frame below the top system bar and
 * raise the content's bottom padding above the bottom bar. On wide parents the content width is
 * capped at 600dp.
 */
package io.bidmachine.rendering.internal.view.privacy

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowInsets
import android.widget.FrameLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.bidmachine.rendering.model.PrivacySheetParams.Action
import io.bidmachine.util.dpToPx
import io.bidmachine.util.toDrawable

@SuppressLint("ViewConstructor")
internal class PrivacySheetView(context: Context) : FrameLayout(context) {

    private val privacySheetLazy = lazy {
        PrivacySheetContentView(context).apply {
            // A no-op listener makes the content consume its own clicks, so they do not reach the
            // root listener and close the sheet.
            setOnClickListener(::ignoreClick)
        }
    }
    private val privacySheetView by privacySheetLazy

    var onCloseClickListener: () -> Unit = {}
        set(value) {
            field = value
        }

    init {
        setOnClickListener(::onRootClick)
        // The lambda reads the property at click time, so a listener assigned after construction
        // is still the one called.
        privacySheetView.setOnCloseButtonClickListener { onCloseClickListener() }
        val contentViewLayoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }
        addView(privacySheetView, contentViewLayoutParams)
        observeInsets()
    }

    fun observeInsets() {
        // The base padding is captured once, so repeated inset passes add to the original value
        // instead of stacking. For example, a base of 0 plus a 48px bar stays at 48 on every pass,
        // not 96.
        val defaultPaddingBottom = privacySheetView.paddingBottom
        val listener = View.OnApplyWindowInsetsListener { view, insets ->
            val systemBarInsets = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val insetsCompat = insets.getInsets(WindowInsets.Type.systemBars())
                Rect(insetsCompat.left, insetsCompat.top, insetsCompat.right, insetsCompat.bottom)
            } else {
                Rect(
                    insets.systemWindowInsetLeft,
                    insets.systemWindowInsetTop,
                    insets.systemWindowInsetRight,
                    insets.systemWindowInsetBottom
                )
            }
            privacySheetView.setPadding(
                privacySheetView.paddingLeft,
                privacySheetView.paddingTop,
                privacySheetView.paddingRight,
                defaultPaddingBottom + systemBarInsets.bottom
            )
            setPadding(0, systemBarInsets.top, 0, 0)
            // The insets are returned as received.
            insets
        }
        setOnApplyWindowInsetsListener(listener)
    }

    @SensorsDataInstrumented
    private fun onRootClick(view: View) {
        onCloseClickListener()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun ignoreClick(view: View) {
        // nothing to do
    }

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        val parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec)
        val maxWidth = dpToPx(context, 600F)
        // The cap applies only when the parent is at least 632dp wide (600dp plus 32dp). For
        // example, an 800dp parent gives the child exactly 600dp, while a 400dp parent passes its
        // own spec through unchanged.
        val actualWidth = if (parentWidth >= dpToPx(context, 32F) + maxWidth) {
            MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
        } else {
            parentWidthMeasureSpec
        }
        super.measureChildWithMargins(
            child, actualWidth, widthUsed, parentHeightMeasureSpec, heightUsed
        )
    }

    fun setTitle(title: String) {
        privacySheetView.setTitle(title)
    }

    fun setSubtitle(subtitle: String) {
        privacySheetView.setSubtitle(subtitle)
    }

    fun setFooter(headline: String?, text: String?) {
        privacySheetView.setFooter(headline, text)
    }

    fun addAction(text: String, icon: Drawable?, listener: () -> Unit) {
        privacySheetView.addAction(text, icon, listener)
    }

    fun clearActions() {
        privacySheetView.clearActions()
    }

    /**
     * Replaces every existing action with the given list; an empty list leaves the container
     * hidden. Each button's click reports its own Action.
     */
    fun setActions(
        actions: List<Action>,
        onActionClick: (Action) -> Unit
    ) {
        clearActions()
        for (action in actions) {
            // An action without an icon gets a null drawable.
            val icon = action.icon?.toDrawable(resources)
            val listener = { onActionClick(action) }
            addAction(action.label, icon, listener)
        }
    }
}
