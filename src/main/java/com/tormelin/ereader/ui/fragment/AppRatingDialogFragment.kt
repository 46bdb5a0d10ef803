/*
 * Shows a full-screen rating dialog that the user cannot cancel: the user picks a star rating, and
 * the layout switches between a positive path (rating of four or more) and a negative path that
 * offers tags and a comment box. newInstance copies the AppRatingPage into fields, and
 * doOnViewCreated then binds views, registers listeners, loads the first tags, applies the theme
 * and starts observing AppRatingViewModel. Commit and close both call writeAppComment, and
 * commentResultLiveData closes the progress dialog and shows any message. A successful result
 * dismisses the dialog. The rating field is shared state that the rating listener writes and that
 * updateSubmitState, onClick and the result observer read.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.model.AppRatingTag
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.adapter.AppRatingTagAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.AppRatingViewModel

/**
 * Also serves as the click listener for the root, commit and close views, and onClick tells them
 * apart by view id.
 */
class AppRatingDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var contentView: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var ratingView: AppCompatRatingBar
    private lateinit var inputCommentView: EditText
    private lateinit var tagRecyclerView: RecyclerView
    private lateinit var commitBtnGroup: View
    private lateinit var commitBtn: TextView
    private lateinit var closeBtn: TextView
    private lateinit var tipView: TextView

    /**
     * Night colours are used only when this flag and the reader's night mode are both true.
     */
    private var enableNightTheme: Boolean = false
    /**
     * Starts as an empty page and is replaced by newInstance before the view is created.
     */
    private var appRatingPage: AppRatingPage = AppRatingPage()
    /**
     * Stays 0 until the user touches the bar, because the listener never stores less than 1. So 0
     * means no choice yet, and 4 is the threshold for both layout and submit logic.
     */
    private var rating: Float = 0F
    /**
     * Starts from the page's token, is replaced by each non-empty refresh result, and is sent back
     * on the next refresh request.
     */
    private var refreshToken: Int = 0

    /**
     * Created in doOnViewCreated, shown when commit is pressed and dismissed when any comment
     * result arrives.
     */
    private lateinit var progressDialog: SimpleProgressDialog

    private val viewModel: AppRatingViewModel by lazy { getViewModel(AppRatingViewModel::class.java) }
    private val readBookControl: ReadBookControl by lazy { ReadBookControl.getInstance() }
    /**
     * The night flag is read once, when the adapter is first touched in doOnViewCreated, so later
     * night-mode changes do not reach the tags while this adapter lives.
     */
    private val tagAdapter: AppRatingTagAdapter by lazy { AppRatingTagAdapter(readBookControl.isNightMode && enableNightTheme) }

    companion object {
        /**
         * 创建应用评分对话框
         *
         * @param page 评分界面数据
         * @param enableNightTheme 是否支持夜间模式
         * @return 评分对话框
         */
        fun newInstance(
            page: AppRatingPage,
            enableNightTheme: Boolean
        ): AppRatingDialogFragment {
            // Not cancelable, so back and outside touches do nothing and the dialog closes only
            // through the close button or a successful submit.
            return AppRatingDialogFragment().apply {
                this.appRatingPage = page
                this.enableNightTheme = enableNightTheme
                this.refreshToken = page.refreshToken
                isCancelable = false
            }
        }
    }

    private fun observeViewModel() {
        // An empty or null tag list is ignored, so both the shown tags and the refresh token stay
        // as they were.
        viewModel.refreshTagLiveData.observe(viewLifecycleOwner) { page ->
            if (!page.tagList.isNullOrEmpty()) {
                this.refreshToken = page.refreshToken
                tagAdapter.setData(page.tagList)
            }
        }

        viewModel.commentResultLiveData.observe(viewLifecycleOwner) {
            progressDialog.dismiss()
            if (it is ViewResult.Success) {
                if (!it.message.isNullOrBlank()) {
                    ToastUtil.show2(
                        context,
                        it.message
                    )
                }
                // 调用商店评论
                if (rating >= 4f) {
                    // A missing reward or a blank ndaction falls back to the app store page.
                    // Otherwise the reward's action is opened.
                    if (appRatingPage.appRatingReward
                            ?.ndaction.isNullOrBlank()
                    ) {
                        AppBizUtils.openAppStorePage(activity)
                    } else {
                        NdActionUtil.openAction(
                            activity,
                            appRatingPage.appRatingReward
                                ?.ndaction
                        )
                    }
                }
                // Only success dismisses the dialog, so after an error the user can edit and
                // submit again.
                dismiss()
            } else {
                // Shows a toast only for an Error that has a non-blank exception message. Any
                // other non-success result closes the progress dialog silently.
                if (!(it as? ViewResult.Error)?.exception?.message.isNullOrBlank()) {
                    ToastUtil.show2(
                        context,
                        (it as? ViewResult.Error)?.exception?.message
                    )
                }
            }
        }
    }

    /**
     * Chooses the night or the day palette for every view. It is called once during view setup, so
     * switching night mode while the dialog is open has no effect.
     */
    private fun applyTheme() {
        val readMode = readBookControl.isNightMode

        if (enableNightTheme && readMode) {
            contentView.background =
                context?.getDrawable(R.drawable.app_rating_dialog_bg_night)
            titleView.setTextColor(Color.parseColor("#deffffff"))
            subTitleView.setTextColor(Color.parseColor("#61ffffff"))
            ratingView.setProgressDrawableTiled(
                context?.resources?.getDrawable(R.drawable.app_rating_bar_night)
            )
            ratingView.setIndeterminateDrawableTiled(
                context?.resources?.getDrawable(R.drawable.app_rating_bar_night)
            )
            inputCommentView.setHintTextColor(Color.parseColor("#666666"))
            inputCommentView.setTextColor(Color.parseColor("#deffffff"))
            context?.getDrawable(R.drawable.comment_write_hint_icon_night)?.let {
                // ImageSpan sizes and draws the drawable from its bounds, so without these bounds
                // the icon would take no space.
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                val iconSpan = CenterAlignImageSpan(it)
                // The leading space is a placeholder character that the icon span at index 0 to 1
                // draws over.
                val spannableString = SpannableString(" " + context?.resources?.getString(R.string.app_rating_write_hint))
                spannableString.setSpan(iconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                inputCommentView.hint = spannableString
            }
            commitBtn.background =
                context?.resources?.getDrawable(R.drawable.app_rating_commit_btn_bg_night)
            commitBtn.let {
                it.setTextColor(
                    ContextCompat.getColorStateList(
                        it.context,
                        R.color.app_rating_commit_text_color_night
                    )
                )
            }
            tipView.background =
                context?.getDrawable(R.drawable.app_rating_commit_btn_tip_icon_night)
            tipView.setTextColor(Color.parseColor("#633e00"))
            closeBtn.setTextColor(Color.parseColor("#61ffffff"))
        } else {
            contentView.background = context?.getDrawable(R.drawable.app_rating_dialog_bg)
            titleView.setTextColor(Color.parseColor("#333333"))
            subTitleView.setTextColor(Color.parseColor("#666666"))
            ratingView.setProgressDrawableTiled(
                context?.resources?.getDrawable(R.drawable.app_rating_bar)
            )
            ratingView.setIndeterminateDrawableTiled(
                context?.resources?.getDrawable(R.drawable.app_rating_bar)
            )
            inputCommentView.setHintTextColor(Color.parseColor("#c5c5c5"))
            inputCommentView.setTextColor(Color.parseColor("#333333"))
            context?.getDrawable(R.drawable.comment_write_hint_icon)?.let {
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                val iconSpan = CenterAlignImageSpan(it)
                val spannableString = SpannableString(" " + context?.resources?.getString(R.string.app_rating_write_hint))
                spannableString.setSpan(iconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                inputCommentView.hint = spannableString
            }
            commitBtn.background =
                context?.resources?.getDrawable(R.drawable.app_rating_commit_btn_bg)
            commitBtn.let {
                it.setTextColor(
                    ContextCompat.getColorStateList(
                        it.context,
                        R.color.app_rating_commit_text_color
                    )
                )
            }
            tipView.setTextColor(Color.parseColor("#8e5800"))
            tipView.background =
                context?.getDrawable(R.drawable.app_rating_commit_btn_tip_icon)
            closeBtn.setTextColor(Color.parseColor("#999999"))
        }
    }

    // 图标与文字在行内垂直居中对齐
    inner class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {
        /**
         * Centres the icon on the midpoint of the font's ascent and descent around the baseline y.
         * For example, with y 100, ascent -30, descent 8 and bounds bottom 20, the midpoint is
         * (108 + 70) / 2 = 89, and transY is 89 - 10 = 79. The icon then spans 79 to 99.
         */
        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            val drawable = drawable
            val fm = paint.fontMetricsInt
            val transY = ((y + fm.descent + y + fm.ascent) / 2 - drawable.bounds.bottom / 2)

            // save and restore keep the translation from moving anything drawn after the span.
            canvas.save()
            canvas.translate(x, transY.toFloat())

            drawable.draw(canvas)

            canvas.restore()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_app_rating
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        rootView = view.findViewById(R.id.rootView)
        // A tap on the background hides the keyboard (see onClick).
        rootView.setOnClickListener(this)
        contentView = view.findViewById(R.id.contentView)

        titleView = view.findViewById(R.id.titleView)
        subTitleView = view.findViewById(R.id.subTitleView)

        ratingView = view.findViewById(R.id.ratingView)
        // Programmatic changes are ignored. This includes the bar.rating assignment below, which
        // calls the listener again with fromUser false and so cannot recurse.
        ratingView.setOnRatingBarChangeListener { bar, rating, fromUser ->
            if (!fromUser) {
                return@setOnRatingBarChangeListener
            }
            // A zero-star touch is raised to 1, so the user can never select zero. For example,
            // dragging to 0 leaves one star shown.
            val realRating = rating.coerceAtLeast(1f)
            bar.rating = realRating
            // The keyboard is hidden only when the rating crosses from below 4 to 4 or more,
            // because that branch hides the comment box.
            if (realRating >= 4f && this.rating < 4f) {
                CommonUtil.hideSoftInput(ratingView)
            }
            this.rating = realRating
            // The commit group is hidden in setup and stays visible from the first user rating on.
            commitBtnGroup.visible()
            updateSubmitState()
            if (realRating >= 4f) {
                titleView.setText(R.string.app_rating_title_good_review)
                subTitleView.visible()
                tagRecyclerView.gone()
                inputCommentView.gone()
                // A non-blank reward tagStr switches to reward wording. In that case
                // appRatingReward is non-null, so the !! on btnStr cannot fail.
                if (appRatingPage.appRatingReward
                        ?.tagStr.isNullOrBlank()
                ) {
                    subTitleView.text = getString(R.string.app_rating_sub_title)
                    commitBtn.text = getString(R.string.app_rating_write_comment)
                    tipView.gone()
                } else {
                    subTitleView.text = getString(R.string.app_rating_reward_sub_title)
                    tipView.visible()
                    commitBtn.text =
                        appRatingPage.appRatingReward!!.btnStr
                }
            } else {
                subTitleView.gone()
                titleView.setText(R.string.app_rating_title_bad_review)
                commitBtn.text = getString(R.string.app_rating_commit)
                // The tag list is revealed only when tags exist and it is not already visible, and
                // the adapter is then told to rebind.
                if (!tagAdapter.tags.isNullOrEmpty() && tagRecyclerView.visibility != View.VISIBLE) {
                    tagRecyclerView.visibility = View.VISIBLE
                    tagAdapter.notifyDataSetChanged()
                }
                inputCommentView.visible()
                tipView.gone()
            }
        }

        // Selecting a tag can enable the commit button. A refresh request passes the latest token
        // to the view model, and the answer arrives through refreshTagLiveData.
        tagAdapter.listener = object : AppRatingTagAdapter.OnItemClickListener {
            override fun onItemClick(tag: AppRatingTag) {
                updateSubmitState()
            }

            override fun onRefresh() {
                viewModel.refreshAppRatingTag(refreshToken)
            }
        }
        // The views used by the rating listener are assigned after it is registered. This works
        // because the listener fires only on later user input.
        tagRecyclerView = view.findViewById(R.id.tagRecyclerView)
        tagRecyclerView.adapter = tagAdapter
        // Tags are laid out in two rows that scroll sideways.
        tagRecyclerView.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL)

        inputCommentView = view.findViewById(R.id.inputCommentView)
        inputCommentView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // NOP
            }

            // Each edit recomputes whether commit is enabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }

            override fun afterTextChanged(s: Editable?) {
                // NOP
            }
        })

        commitBtnGroup = view.findViewById(R.id.commitBtnGroup)
        commitBtnGroup.visibility = View.GONE

        commitBtn = view.findViewById(R.id.commitBtn)
        commitBtn.setOnClickListener(this)

        closeBtn = view.findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener(this)
        closeBtn.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        tipView = view.findViewById(R.id.tipView)
        // When tagStr is blank, the tip keeps the text from the layout. That tip is hidden on
        // every path that lacks a reward.
        if (!appRatingPage.appRatingReward?.tagStr.isNullOrBlank()) {
            tipView.text = appRatingPage.appRatingReward?.tagStr
        }

        progressDialog = SimpleProgressDialog(view.context)

        if(appRatingPage.canRefresh) {
            tagAdapter.showRefresh = true
        } else {
            tagAdapter.showRefresh = false
        }
        // The first tags come from the page. Theming runs after all views are bound because it
        // styles each of them.
        tagAdapter.setData(appRatingPage.tagList)
        applyTheme()

        observeViewModel()
    }

    /**
     * Commit is enabled by a rating of 4 or more, by any selected tag or by non-blank text. For
     * example, rating 2 with no tags and an empty box leaves it disabled, and typing one letter
     * enables it.
     */
    private fun updateSubmitState() {
        commitBtn.isEnabled = rating >= 4f
                || !tagAdapter.selectedIds.isNullOrEmpty()
                || !inputCommentView.text.isNullOrBlank()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                CommonUtil.hideSoftInput(v)
                // Closing after a star choice still records the rating, with needResult false and
                // no progress dialog. Closing before any choice sends nothing.
                if(rating > 0f) {
                    viewModel.writeAppComment(rating.toDouble(), needResult = false)
                }
                dismiss()
            }

            R.id.commitBtn -> {
                // The progress dialog stays up until commentResultLiveData emits.
                progressDialog.show()
                // High ratings send only the score. Low ratings also send the comment text and a
                // copy of the selected tag ids.
                if (rating >= 4f) {
                    viewModel.writeAppComment(rating.toDouble())
                } else {
                    viewModel.writeAppComment(
                        rating.toDouble(),
                        inputCommentView.text.toString(),
                        tagAdapter.selectedIds.toMutableList(),
                    )
                }
            }

            R.id.rootView -> {
                CommonUtil.hideSoftInput(v)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppRatingDialog)
    }

    override fun onDestroy() {
        // Clearing the listener removes the adapter's reference to this fragment and its view
        // model.
        tagAdapter.listener = null
        progressDialog.dismiss()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full screen. On API 30 and later, content is also laid out
        // behind the system bars. ADJUST_PAN pans the window so the focused comment box stays
        // visible instead of the layout being resized.
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setDecorFitsSystemWindows(false)
            }
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }
}
