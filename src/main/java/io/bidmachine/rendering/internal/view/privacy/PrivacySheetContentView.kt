/*
 * Builds the card content of the privacy sheet from an inflated layout: a title, a subtitle, a
 * close button, a list of action buttons and an optional footer. Child views are looked up by id
 * on first use. This works because the init block inflates the layout into this view before any
 * setter can run. Callers fill the card through setters and add or clear action buttons, and each
 * click simply invokes the lambda given for that button.
 */
package io.bidmachine.rendering.internal.view.privacy

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import io.bidmachine.rendering.R
import io.bidmachine.util.dpToPx
import io.bidmachine.util.hide
import io.bidmachine.util.show

@SuppressLint("ViewConstructor")
internal class PrivacySheetContentView(context: Context) : LinearLayout(context) {

    /**
     * Each lookup runs once on first access, and the found view is cached for every later use.
     */
    private val titleLazy = lazy { findViewById<TextView>(R.id.bmPrivacySheetTitle) }
    private val titleTextView: TextView by titleLazy

    private val subtitleLazy = lazy { findViewById<TextView>(R.id.bmPrivacySheetSubtitle) }
    private val subtitleTextView: TextView by subtitleLazy

    private val closeLazy = lazy { findViewById<View>(R.id.bmPrivacySheetClose) }
    private val closeButton: View by closeLazy

    private val actionButtonsContainerLazy =
        lazy { findViewById<LinearLayout>(R.id.bmPrivacySheetActionButtonsContainer) }
    private val actionButtonsContainer: LinearLayout by actionButtonsContainerLazy

    private val footerLayoutLazy =
        lazy { findViewById<LinearLayout>(R.id.bmPrivacySheetFooterContainer) }
    private val footerContainer: LinearLayout by footerLayoutLazy

    private val footerTitleLazy = lazy { findViewById<TextView>(R.id.bmPrivacySheetFooterTitle) }
    private val footerTitleTextView: TextView by footerTitleLazy

    private val footerTextLazy = lazy { findViewById<TextView>(R.id.bmPrivacySheetFooterText) }
    private val footerTextTextView: TextView by footerTextLazy

    init {
        // Inflating with this view as root makes the layout's views its children, so the lazy
        // lookups find them.
        inflate(context, R.layout.bm_privacy_sheet, this)
        orientation = VERTICAL
        setBackgroundResource(R.drawable.bm_bg_privacy_sheet)
        // The padding is 16dp converted to pixels; PrivacySheetView adds the bottom system bar
        // inset to the zero bottom padding.
        val padding = dpToPx(context, 16F)
        setPadding(padding, padding, padding, 0)
    }

    private fun onCloseClick(listener: () -> Unit, view: View) {
        listener()
    }

    private fun onActionClick(listener: () -> Unit, view: View) {
        listener()
    }

    /**
     * Each call replaces the close button's previous listener.
     */
    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        closeButton.setOnClickListener { view -> onCloseClick(listener, view) }
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setSubtitle(subtitle: String) {
        subtitleTextView.text = subtitle
    }

    /**
     * Null and "" both count as empty. If both parts are empty, the whole footer is hidden;
     * otherwise each part is shown with its text or hidden on its own. For example,
     * setFooter(null, "Info") hides the title, shows "Info" and shows the container.
     */
    fun setFooter(headline: String?, text: String?) {
        val isEmptyHeadline = headline.isNullOrEmpty()
        val isEmptyText = text.isNullOrEmpty()
        when {
            isEmptyHeadline && isEmptyText -> {
                footerContainer.hide()
            }
            else -> {
                when {
                    isEmptyHeadline -> {
                        footerTitleTextView.hide()
                    }
                    else -> {
                        footerTitleTextView.text = headline
                        footerTitleTextView.show()
                    }
                }
                when {
                    isEmptyText -> {
                        footerTextTextView.hide()
                    }
                    else -> {
                        footerTextTextView.text = text
                        footerTextTextView.show()
                    }
                }
                footerContainer.show()
            }
        }
    }

    /**
     * Each call appends another full-width button, so repeated calls accumulate until clearActions
     * removes them.
     */
    fun addAction(
        text: String,
        icon: Drawable?,
        listener: () -> Unit
    ) {
        val container = actionButtonsContainer
        val actionButton = PrivacyActionButton(context).also { button ->
            button.text = text
            button.actionIcon = icon
            button.setOnClickListener { view ->
                onActionClick(listener, view)
            }
        }
        container.addView(actionButton, MATCH_PARENT, WRAP_CONTENT)
        // The container is shown once it holds at least one button.
        actionButtonsContainer.show()
    }

    /**
     * Removes every button and hides the now-empty container.
     */
    fun clearActions() {
        actionButtonsContainer.removeAllViews()
        actionButtonsContainer.hide()
    }
}
