/*
 * Renders an ad element's text content in a single TextView that serves as this element's view.
 * bindAdElement gives the view its background: it hands the corner radius and border to the
 * AdElementTracker when one is passed, and otherwise builds a GradientDrawable locally. applyStyle
 * copies text and optional appearance settings onto the same TextView and then reports the element
 * as shown to the listener.
 */
package io.bidmachine.rendering.internal.adform.label

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import io.bidmachine.rendering.Repository
import io.bidmachine.rendering.internal.AdElementTracker
import io.bidmachine.rendering.internal.adform.AdElementListener
import io.bidmachine.rendering.internal.adform.BaseAdElementView
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector
import io.bidmachine.rendering.internal.event.AdEventListener
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.util.dipToPxInt
import io.bidmachine.util.gradient.GradientDrawable

internal class TextAdElement(
    context: Context,
    content: Any,
    repository: Repository,
    adElementParams: AdElementParams,
    listener: AdElementListener,
    adEventListener: AdEventListener,
    brokenCreativeDetector: BrokenCreativeDetector?
) : BaseAdElementView(
    context,
    content,
    repository,
    adElementParams,
    listener,
    adEventListener,
    brokenCreativeDetector
) {

    /**
     * Created once with the element, so the view returned by `view` and the view changed by both
     * methods are always the same TextView.
     */
    private val textView = TextView(context)
    override val view: View
        get() = textView

    override fun bindAdElement(adElementView: View, adElementTracker: AdElementTracker?) {
        val cornerRadius = appearanceParams.getCornerRadius(appContext)
        val border = appearanceParams.getBorder(appContext)
        // With a tracker, drawing the background is left entirely to it, so the fill color and the
        // border padding below apply only on the local path.
        if (adElementTracker != null) {
            adElementTracker.bindBackground(
                adElementParams = adElementParams,
                view = textView,
                cornerRadius = cornerRadius,
                border = border
            )
        } else {
            with(textView) {
                background = GradientDrawable().apply {
                    setFillColor(appearanceParams.getFillColor())
                    setCornerRadius(cornerRadius)
                    if (border != null) {
                        this.setStroke(border.width, border.color)
                        // Uses the border width as padding on each side, with 2dp moved from top
                        // to bottom to lift the text. With a 6px border where 2dp is 4px, the
                        // padding is left 6, top 2, right 6 and bottom 10.
                        textView.setPadding(
                            border.width,
                            border.width - dipToPxInt(appContext, 2f),
                            border.width,
                            border.width + dipToPxInt(appContext, 2f)
                        )
                    }
                }
            }
        }
    }

    override fun applyStyle() {
        with(textView) {
            text = content.text
            appearanceParams.textColor?.let { setTextColor(it) }
            with(appearanceParams.textSize) {
                // A null, zero or negative size leaves the TextView's default size, and a positive
                // value is read in dip units.
                if (this != null && this > 0f) {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, this)
                }
            }
            appearanceParams.fontStyle?.let {
                typeface = Typeface.create(Typeface.DEFAULT, it.typeface)
            }
            appearanceParams.maxLines.let {
                // The line limit is set only for a positive count; otherwise the TextView keeps
                // its own.
                if (it != null && it > 0) {
                    maxLines = it
                }
            }
            appearanceParams.getLineSpacing(appContext)?.let { setLineSpacing(it.toFloat(), 1f) }
            // Vertical centering is always added to whatever horizontal gravity the params supply.
            gravity = Gravity.CENTER_VERTICAL or appearanceParams.gravity.value
            appearanceParams.shadowColor?.run {
                val dx = dipToPxInt(appContext, 1f).toFloat()
                val dy = dipToPxInt(appContext, 1f).toFloat()
                // The 1dp value is used as the blur radius and as the x and y offset.
                setShadowLayer(dx, dx, dy, this)
            }
            includeFontPadding = false
            // Called only after every attribute is set, so the listener sees the fully styled
            // view.
            listener.onShown(this@TextAdElement)
        }
    }

    companion object
}
