/*
 * Shows a privacy consent dialog that the user cannot close except through its two buttons. The
 * content string is parsed as HTML with HtmlFontCTagHandler, whose span clicks open either the
 * privacy policy or the terms of service in CDWebViewActivity. Agree saves the agreed flag through
 * SettingsPreferencesHelper, then notifies the listener and dismisses. Disagree only notifies and
 * dismisses, so nothing is stored.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlFontCTagHandler
import com.tormelin.ereader.web.OnSpanClickListener

class PrivacyDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var negativeBtn: TextView
    private lateinit var positiveBtn: TextView

    /**
     * Stays null unless setListener is called; the buttons still dismiss the dialog then, but no
     * one is told the choice.
     */
    private var listener: OnClickListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.common_dialog
    }

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Turning off both back-press and outside-touch cancelling leaves the two buttons as the
        // only ways out.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        iconView = view.findViewById(R.id.iconView)
        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)
        negativeBtn = view.findViewById(R.id.negativeBtn)
        positiveBtn = view.findViewById(R.id.positiveBtn)
        val string = getResources().getString(R.string.privacy_dialog_content)

        val htmlFontCTagHandler = HtmlFontCTagHandler(object : OnSpanClickListener {
            override fun onSpanClick(widget: View, id: Int) {

                val url: String

                // The ids come from the tag handler's spans: 1 opens the privacy policy, 2 opens
                // the terms of service, and any other id does nothing.
                if (id == 1) {
                    url = AppBizUtils.getPrivacyPolicyUrl2()
                    CDWebViewActivity.startFromContext(context, url)
                } else if (id == 2) {
                    url = AppBizUtils.getTermsOfServiceUrl2()
                    CDWebViewActivity.startFromContext(context, url)

                }

            }
        })

        // No image getter is passed; the tag handler receives the tags that Html does not handle
        // itself, which is how the clickable spans get built.
        val spanned: Spanned = Html.fromHtml(
            string,
            null,
            htmlFontCTagHandler
        )
        contentView.setText(spanned)
        contentView.setFocusable(false)
        // LinkMovementMethod is what routes taps in the TextView to the clickable spans; without
        // it the links would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight hides the tint that would otherwise flash over a tapped span.
        contentView.setHighlightColor(getResources().getColor(R.color.transparent))
        negativeBtn.setText(R.string.disagree)
        positiveBtn.setText(R.string.agree)

        negativeBtn.setOnClickListener(this)
        positiveBtn.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == negativeBtn.id) {
            this.listener?.onDisagree()
            dismiss()

        } else if (id == positiveBtn.id) {
            // The flag is written before onAgree runs, so the listener already sees the stored
            // agreement.
            SettingsPreferencesHelper.setAgreedPrivacy(true)
            this.listener?.onAgree()
            dismiss()

        }
    }

    interface OnClickListener {
        fun onDisagree()
        fun onAgree()
    }

    companion object {
        fun newInstance(): PrivacyDialogFragment {
            val fragment = PrivacyDialogFragment()
            // Marks the fragment non-cancelable as soon as it is built; doOnViewCreated sets the
            // same on the dialog itself.
            fragment.isCancelable = false
            return fragment
        }
    }
}
