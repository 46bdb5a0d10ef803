/*
 * A confirmation dialog asks the user to agree to comment privacy terms, and it cannot be closed
 * by back press or by touching outside. Its body text is parsed from an HTML string resource, and
 * tapping a marked span opens the privacy policy or terms of service page. Disagree only dismisses
 * the dialog. Agree calls AppPreferencesHelper.setHasAgreedCommentPrivacy, posts on the
 * "bindEmailOrAgreedCommentPrivacySuccess" bus key, then dismisses. onClick compares against views
 * bound in doOnViewCreated, so it relies on that having run first.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.HtmlFontCTagHandler
import com.tormelin.ereader.web.OnSpanClickListener
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 评论隐私协议确认弹窗
 *
 */
class CommentPrivacyDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var negativeBtn: TextView
    private lateinit var positiveBtn: TextView

    companion object {
        /**
         * The fragment-level isCancelable flag is set here, and doOnViewCreated repeats it on the
         * dialog itself, where it also blocks outside-touch cancel.
         */
        fun newInstance(): CommentPrivacyDialogFragment {
            val fragment = CommentPrivacyDialogFragment()
            fragment.isCancelable = false
            return fragment
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // run is skipped when dialog is null, leaving only the fragment-level flag from
        // newInstance.
        dialog?.run {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        iconView = view.findViewById(R.id.iconView)
        titleView = view.findViewById(R.id.titleView)
        contentView = view.findViewById(R.id.contentView)
        negativeBtn = view.findViewById(R.id.negativeBtn)
        positiveBtn = view.findViewById(R.id.positiveBtn)
        titleView.visibility = View.VISIBLE
        titleView.setText(R.string.warm_prompt_title)
        val sourceText = resources.getString(R.string.comment_privacy_dialog_content)
        // The listener given to the tag handler gets a type per clicked span: 1 opens the privacy
        // policy URL and 2 the terms URL in CDWebViewActivity, and any other type does nothing.
        val text: Spanned = Html.fromHtml(sourceText, null, HtmlFontCTagHandler(object : OnSpanClickListener {
            /**
             * @param type 1隐私政策，2用户协议
             */
            override fun onSpanClick(v: View, type: Int) {
                when (type) {
                    1 -> CDWebViewActivity.startFromContext(context, AppBizUtils.getPrivacyPolicyUrl2())
                    2 -> CDWebViewActivity.startFromContext(context, AppBizUtils.getTermsOfServiceUrl2())
                    else -> {}
                }
            }
        })
        )
        contentView.text = text
        contentView.isFocusable = false
        // Without LinkMovementMethod the spans in the text would not receive taps, and the
        // transparent highlight hides the tint drawn on a tapped span.
        contentView!!.movementMethod = LinkMovementMethod.getInstance()
        contentView.highlightColor = resources.getColor(R.color.transparent)
        negativeBtn.setText(R.string.disagree)
        // Only the negative button is restyled, so the positive one keeps the look from
        // common_dialog.
        negativeBtn.setTextColor(Color.parseColor("#999999"))
        negativeBtn.setBackgroundResource(R.drawable.comment_privacy_negative_btn_bg)
        positiveBtn.setText(R.string.agree)
        negativeBtn.setOnClickListener(this)
        positiveBtn.setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.common_dialog
    }

    override fun onClick(v: View) {
        // Clicks are matched by view id, and a click from any other view is ignored.
        if (v.id == negativeBtn.id) {
            dismiss()
        } else if (v.id == positiveBtn.id) {
            AppPreferencesHelper.setHasAgreedCommentPrivacy()
            LiveEventBus.get<Unit>("bindEmailOrAgreedCommentPrivacySuccess").post(Unit)
            dismiss()
        }
    }
}
