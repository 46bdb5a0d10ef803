/*
 * Shows one book comment as a header above a paged list of its replies, and lets the user reply to
 * it, support it or report it. doOnCreated reads the book and comment ids, wires the views and
 * asks the view model for reply page 0. From then on the view model's LiveData streams drive the
 * screen: the first non-null comment detail binds the header, each reply page goes through
 * appendReplies, and send, support and report results update the header or single rows in place.
 * replyToId and replyToName hold the current reply target, and hasUpdate lets finishWithResult
 * announce a change when the screen closes.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.component.emoji.EmojiManager
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getImeOrNavigationBarBottomInset
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.tormelin.ereader.Global
import com.tormelin.ereader.ReaderConstants
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.imageloader.setImageUrl
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.Comment
import com.tormelin.ereader.model.ReplyComment
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.ui.adapter.CommentReplyListAdapter
import com.tormelin.ereader.ui.fragment.BindEmailDialogFragment
import com.tormelin.ereader.ui.fragment.CommentPrivacyDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.CommentReplyListViewModel
import com.tormelin.ereader.widget.StarRatingView
import com.jeremyliao.liveeventbus.LiveEventBus
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class CommentReplyListActivity : BaseBizActivity(), View.OnClickListener {

    private lateinit var commentReplyListCountView: TextView

    private lateinit var summaryDislikeView: TextView

    private lateinit var summaryReplyCountView: TextView

    private lateinit var summarySupportCountView: TextView

    private lateinit var dividerView: View

    private lateinit var subGroupView: View

    private lateinit var expandIconView: ImageView

    private lateinit var summaryContentView: TextView

    private lateinit var summaryTimeView: TextView

    private lateinit var summaryRatingView: StarRatingView

    private lateinit var icon3View: ImageView

    private lateinit var icon2View: ImageView

    private lateinit var icon1View: ImageView

    private lateinit var summaryNameView: TextView

    private lateinit var summaryHeadFrameView: ImageView

    private lateinit var summaryHeadView: CircleImageView

    private lateinit var summaryView: View

    private lateinit var sendBtn: TextView

    private lateinit var inputCommentView: EditText

    private lateinit var recyclerView: RecyclerView

    private lateinit var editGroupView: View

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var titleView: TextView

    private lateinit var backBtn: ImageView

    private lateinit var commonToolbarRootView: View

    /**
     * Set by a sent reply or by a successful report or support. finishWithResult broadcasts the
     * book id on leaving only when this is true.
     */
    private var hasUpdate = false

    /**
     * True while the header text is clipped to six lines. The summary click handler and
     * updateExpandIcon read it to choose the next state and the icon.
     */
    private var isCollapsed = false

    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Blank until the comment detail arrives. bindSummary fills it with the sender name only while
     * the target is still the main comment.
     */
    private lateinit var replyToName: String

    /**
     * Starts as commentId, meaning a reply to the main comment. Tapping a row switches it to that
     * reply's id, and every successful send resets it.
     */
    private lateinit var replyToId: String

    private lateinit var commentId: String

    private lateinit var bookId: String

    /**
     * Lazy so the view model is created on first use inside the lifecycle callbacks, not at
     * construction.
     */
    private val viewModelLazy = lazy { createViewModel() }

    /**
     * An empty placeholder until bindSummary stores the loaded comment. Support and count updates
     * change this object in place.
     */
    private var comment = Comment()

    private val adapterLazy = lazy { createAdapter() }

    /**
     * Index of the last reply page that arrived, or -1 before any page. Example: after page 0 is
     * appended it is 0, so loadNextPage asks for page 1.
     */
    private var pageIndex = -1

    override fun getLayoutResId() = R.layout.activity_comment_reply_list

    override fun initSystemBar() {
        mSystemBar.run {
            startImmersiveMode(
                Color.WHITE,
                resources.getColor(R.color.comment_reply_list_color_primary)
            )
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
        }
    }

    /**
     * Both the back button and onHandleBackPressed close through here, so any change made on this
     * screen is posted on the "commentChanged" bus with the book id.
     */
    private fun finishWithResult() {
        if (hasUpdate) {
            LiveEventBus.get<String>("commentChanged").post(bookId)
        }
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                CommonUtil.hideSoftInput(backBtn)
                finishWithResult()
            }

            R.id.sendBtn -> {
                sendComment()
            }

            // This branch is reachable only once the pre-draw check in bindSummary has attached
            // the click listener, which it does for text longer than six lines. Example: collapsed
            // (true) becomes unlimited lines and false; a second tap clips back to 6.
            R.id.summaryContentView -> {
                if (isCollapsed) {
                    summaryContentView.maxLines = Integer.MAX_VALUE
                } else {
                    summaryContentView.maxLines = 6
                }
                isCollapsed = !isCollapsed
                updateExpandIcon()
            }

            R.id.summaryDislikeView -> {
                // Position -1 marks the main comment, so the report observer closes the screen
                // when it succeeds instead of removing a row.
                getViewModel().reportComment(commentId, -1, false)
            }

            R.id.summarySupportCountView -> {
                // Asks for the opposite of the current support state. The header count changes
                // only when the result comes back.
                getViewModel().supportComment(
                    commentId,
                    !comment.hasSupport,
                    0,
                    false
                )
            }

            else -> {

            }
        }
    }

    private fun observeViewModel() {
        // An anonymous object is used, not a lambda, so the observer can remove itself with this.
        getViewModel().getCommentDetailData().observe(this, object : Observer<ViewResult<Comment>> {
            override fun onChanged(viewResult: ViewResult<Comment>) {
                // The spinner started in initView stops on any detail result, including Loading
                // and Error, before the finishing check.
                swipeRefreshLayout.isRefreshing = false

                if (isFinishing || isDestroyed) {
                    return
                }

                when (viewResult) {
                    is ViewResult.Loading -> {

                    }
                    is ViewResult.Success -> {
                        if (viewResult.data != null) {
                            // The summary only needs to be bound once
                            getViewModel().getCommentDetailData().removeObserver(this)
                            try {
                                // Any exception thrown while binding is swallowed, which can leave
                                // the header partly filled.
                                bindSummary(viewResult.data as Comment)
                            } catch (e: Exception) {

                            }
                        }
                    }
                    is ViewResult.Error -> {
                    }
                }
            }
        })

        // Each emission is treated as the next page and appended. A null or empty list turns
        // load-more off.
        getViewModel().getReplyListData().observe(this) {
            appendReplies(it)
        }
        getViewModel().getSendReplyData().observe(this) {
            // Dismissed before the finishing check so the dialog is not left showing. A null
            // result also closes it and then changes nothing else.
            progressDialog.dismiss()
            if (isFinishing || isDestroyed) {
                return@observe
            }
            it ?: return@observe
            // The new reply is added at data index 0 of the list.
            getAdapter().addData(0, it)
            // With the summary header present, the new row sits at adapter position 1, so
            // scrolling there shows it just below the header.
            if (getAdapter().headerLayoutCount == 1) {
                recyclerView.scrollToPosition(1)
            } else {
                recyclerView.scrollToPosition(0)
            }

            // After sending, replies go back to the main comment
            replyToId = comment.commentId
            replyToName = comment.senderName

            inputCommentView.setText("")
            inputCommentView.hint = AppBizUtils.getFormattedString(
                this,
                R.string.reply_to_hint,
                replyToName
            )
            // Keeps the header reply count and the list title in step with the row just added.
            updateCommentCount(true)
            hasUpdate = true
        }
        getViewModel().getReportCommentData().observe(this) {
            if (it.message.isNullOrBlank().not()) {
                ToastUtil.showToast(this, it.message)
            }
            if (it.success) {
                hasUpdate = true
                // Position -1 means the main comment itself was reported
                if (it.position == -1) {
                    finishWithResult()
                } else if (it.position in 0..(getAdapter().itemCount - 1)) {
                    getAdapter().remove(it.position)
                    updateCommentCount(false)
                }
            }
        }
        getViewModel().getSupportCommentData().observe(this) {
            if (it.message.isNullOrBlank().not()) {
                ToastUtil.showToast(this, it.message)
            }
            if (it.success) {
                hasUpdate = true
                // Only a result for the main comment changes the header. Reply support results
                // arrive through getSupportReplyData.
                if (comment.commentId == it.commentId) {
                    if (it.hasSupported) {
                        ++comment.supportCount
                    } else if (comment.supportCount > 0) {
                        --comment.supportCount
                    }
                    comment.hasSupport = it.hasSupported

                    // The text, icon and color here are the same ones bindSummary sets, so both
                    // must be changed together.
                    summarySupportCountView.text = comment.supportCount.toString()
                    summarySupportCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        getDrawable(
                            if (comment.hasSupport) {
                                R.drawable.comment_list_item_like_count_full
                            } else {
                                R.drawable.comment_list_item_like_count_gray
                            }
                        ),
                        null,
                        null,
                        null
                    )
                    summarySupportCountView.setTextColor(
                        if (comment.hasSupport) {
                            Color.parseColor("#ea328d")
                        } else {
                            Color.parseColor("#b0b0b0")
                        }
                    )
                }
            }
        }
        getViewModel().getSupportReplyData().observe(this) {
            if (it.message.isNullOrBlank().not()) {
                ToastUtil.showToast(this, it.message)
            }
            if (it.success && it.position in 0..(getAdapter().itemCount - 1)) {
                // The row is updated only if the reply at that data position still has the id the
                // result refers to, because the list may have shifted since the request.
                getAdapter().data.getOrNull(it.position)?.let { comment ->
                    if (comment.replyId == it.commentId) {
                        if (it.hasSupported) {
                            ++comment.supportCount
                        } else if (comment.supportCount > 0) {
                            --comment.supportCount
                        }
                        comment.hasSupport = it.hasSupported
                        // Data positions do not count header rows, so the header count is added to
                        // reach the adapter position.
                        getAdapter().notifyItemChanged(it.position + getAdapter().headerLayoutCount)
                    }
                }
            }
        }
        // Posted once the email is bound or the privacy terms are accepted. The input gets focus
        // only if this screen is on top, after a 500 ms delay so the dialog can close first.
        LiveEventBus.get<Unit>("bindEmailOrAgreedCommentPrivacySuccess")
            .observe(this) {
                if (AppUtil.isTopActivity(this, CommentReplyListActivity::class.java.simpleName)) {
                    Global.mainHandler.postDelayed({
                        focusInput()
                    }, 500L)
                }
            }
    }

    /**
     * Runs once, from the first non-null comment detail, and replaces the placeholder comment that
     * the support and count updates later change.
     */
    private fun bindSummary(comment: Comment) {
        this.comment = comment
        // The hint is set here only if the user has not already picked a reply row as the target
        // before the detail arrived.
        if (replyToName.isBlank()
            && replyToId == comment.commentId
        ) {
            replyToName = this.comment.senderName
            inputCommentView.hint = AppBizUtils.getFormattedString(
                this,
                R.string.reply_to_hint,
                replyToName
            )
        }
        summaryRatingView.visibility = View.VISIBLE
        summaryReplyCountView.visibility = View.VISIBLE
        summarySupportCountView.run {
            visibility = View.VISIBLE
            text = this@CommentReplyListActivity.comment.supportCount.toString()
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                getDrawable(
                    if (this@CommentReplyListActivity.comment.hasSupport) {
                        R.drawable.comment_list_item_like_count_full
                    } else {
                        R.drawable.comment_list_item_like_count_gray
                    }
                ),
                null,
                null,
                null
            )
            setTextColor(
                if (this@CommentReplyListActivity.comment.hasSupport) {
                    Color.parseColor("#ea328d")
                } else {
                    Color.parseColor("#b0b0b0")
                }
            )
        }

        summaryHeadView.setImageUrl(
            comment.headUrl,
            R.drawable.default_user_head
        )
        if (comment.headFrameUrl.isNullOrBlank().not()) {
            summaryHeadFrameView.run {
                visibility = View.VISIBLE
                setImageUrl(comment.headFrameUrl)
            }
        } else {
            summaryHeadFrameView.visibility = View.GONE
        }
        summaryNameView.text = comment.senderName
        // Old images are cleared so a slot with no new URL does not keep showing a previous
        // picture.
        icon1View.setImageDrawable(null)
        icon2View.setImageDrawable(null)
        icon3View.setImageDrawable(null)
        // Slots 0 to 2 of iconUrlList map to the three icon views. A missing entry or a blank URL
        // makes its view INVISIBLE, which keeps its space in the row. Example: a list with one URL
        // shows icon1 and hides icon2 and icon3.
        comment.iconUrlList.getOrNull(0)?.run {
            if (isBlank()) {
                icon1View.visibility = View.INVISIBLE
            } else {
                icon1View.visibility = View.VISIBLE
                icon1View.setImageUrl(this)
            }
        } ?: kotlin.run {
            icon1View.visibility = View.INVISIBLE
        }
        comment.iconUrlList.getOrNull(1)?.run {
            if (isBlank()) {
                icon2View.visibility = View.INVISIBLE
            } else {
                icon2View.visibility = View.VISIBLE
                icon2View.setImageUrl(this)
            }
        } ?: kotlin.run {
            icon2View.visibility = View.INVISIBLE
        }
        comment.iconUrlList.getOrNull(2)?.run {
            if (isBlank()) {
                icon3View.visibility = View.INVISIBLE
            } else {
                icon3View.visibility = View.VISIBLE
                icon3View.setImageUrl(this)
            }
        } ?: kotlin.run {
            icon3View.visibility = View.INVISIBLE
        }

        summaryContentView.text = EmojiManager.getInstance(this).parseEmoji(
            comment.content,
            ReaderConstants.textSizePx
        )
        // Collapse long content to six lines once it has been laid out
        summaryContentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                summaryContentView.viewTreeObserver.removeOnPreDrawListener(this)
                if (summaryContentView.lineCount > 6) {
                    expandIconView.visibility = View.VISIBLE
                    isCollapsed = true
                    updateExpandIcon()
                    // The click listener is attached only here, so content of six lines or fewer
                    // cannot be toggled.
                    summaryContentView.setOnClickListener(this@CommentReplyListActivity)
                    summaryContentView.maxLines = 6
                } else {
                    expandIconView.visibility = View.GONE
                }
                return false
            }
        })

        summaryRatingView.setRating(comment.score.toFloat())
        // A score of 0 hides the stars; any other score shows them.
        summaryRatingView.visibility = if (comment.score == 0) View.GONE else View.VISIBLE
        summaryTimeView.text = AppBizUtils.formatRelativeTime(comment.sendTime)
        summaryReplyCountView.text = comment.commentCount.toString()
        commentReplyListCountView.text = AppBizUtils.getFormattedString(
            this,
            R.string.comment_count_placeholder,
            comment.commentCount.toString()
        )
    }

    private fun appendReplies(newReplyCommentList: ArrayList<ReplyComment>?) {
        // The empty view, hidden in initView, is shown once the first reply response arrives, so
        // it does not flash while loading.
        getAdapter().emptyView.visibility = View.VISIBLE
        if (newReplyCommentList.isNullOrEmpty()) {
            getAdapter().setEnableLoadMore(false)
        } else {
            // pageIndex advances only when a non-empty page is appended. An empty response leaves
            // it unchanged and stops further loads.
            ++pageIndex
            getAdapter().addData(newReplyCommentList)
            getAdapter().setEnableLoadMore(true)
            getAdapter().loadMoreComplete()
            // Load-more is turned off again if the rows added so far do not fill the screen.
            getAdapter().disableLoadMoreIfNotFullPage()
        }
    }

    /**
     * Must run before initView, which adds summaryView as the list header, and before
     * observeViewModel, whose callbacks write to these header views.
     */
    private fun initSummaryView() {
        titleView.setText(R.string.comment_detail)
        // Inflated without a parent because the adapter attaches it as a header view.
        summaryView = layoutInflater.inflate(
            R.layout.comment_reply_list_summary,
            null
        )
        val contentView = summaryView

        summaryHeadView = contentView.findViewById(R.id.summaryHeadView)
        summaryHeadFrameView = contentView.findViewById(R.id.summaryHeadFrameView)
        summaryNameView = contentView.findViewById(R.id.summaryNameView)
        icon1View = contentView.findViewById(R.id.icon1View)
        icon2View = contentView.findViewById(R.id.icon2View)
        icon3View = contentView.findViewById(R.id.icon3View)
        summaryRatingView = contentView.findViewById(R.id.summaryRatingView)
        summaryTimeView = contentView.findViewById(R.id.summaryTimeView)

        summaryContentView = contentView.findViewById(R.id.summaryContentView)
        expandIconView = contentView.findViewById(R.id.expandIconView)
        subGroupView = contentView.findViewById(R.id.subGroupView)
        dividerView = contentView.findViewById(R.id.dividerView)
        summarySupportCountView = contentView.findViewById(R.id.summarySupportCountView)
        summaryReplyCountView = contentView.findViewById(R.id.summaryReplyCountView)
        summaryDislikeView = contentView.findViewById(R.id.summaryDislikeView)
        commentReplyListCountView = contentView.findViewById(R.id.commentReplyListCountView)
        summaryDislikeView.setOnClickListener(this)
        summarySupportCountView.setOnClickListener(this)
    }

    private fun initView() {
        getAdapter().run {
            val emptyView = this@CommentReplyListActivity.layoutInflater.inflate(
                R.layout.comment_list_empty_view,
                recyclerView.parent as ViewGroup?,
                false
            )
            // Lets the summary header stay visible while the empty view is shown.
            setHeaderAndEmpty(true)
            addHeaderView(summaryView)
            setEmptyView(emptyView)
            getAdapter().emptyView.visibility = View.GONE
            // Tapping a reply makes it the reply target and shows the sender's name in the input
            // hint.
            setOnItemClickListener { _, _, position ->
                val item = getAdapter().getItem(position)
                item ?: return@setOnItemClickListener
                replyToId = item.replyId
                replyToName = item.senderName
                inputCommentView.hint = AppBizUtils.getFormattedString(
                    this@CommentReplyListActivity,
                    R.string.reply_to_hint,
                    replyToName
                )
            }
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.supportCountView -> {
                        val replyComment = getAdapter().getItem(position)
                        replyComment ?: return@setOnItemChildClickListener
                        // The data position is passed along so the result can update the matching
                        // row in getSupportReplyData.
                        getViewModel().supportReply(
                            replyComment.replyId,
                            !replyComment.hasSupport,
                            position,
                            true
                        )
                    }
                    R.id.dislikeView -> {
                        val replyComment = getAdapter().getItem(position)
                        replyComment ?: return@setOnItemChildClickListener
                        getViewModel().reportComment(replyComment.replyId, position, true)
                    }
                }
            }
            setLoadMoreView(SimpleLoadMoreView())
            // The adapter calls loadNextPage when the list scrolls to its end.
            setOnLoadMoreListener({ loadNextPage() }, recyclerView)
        }
        recyclerView.adapter = getAdapter()

        inputCommentView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The send button is enabled only while the input holds text that is not blank.
                sendBtn.isEnabled = s.isNullOrBlank().not()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        sendBtn.isEnabled = false
        sendBtn.setOnClickListener(this)

        // Pull to refresh is disabled, and the spinner is used only as a loading indicator until
        // the comment detail result arrives.
        swipeRefreshLayout.isEnabled = false
        swipeRefreshLayout.isRefreshing = true
        progressDialog = SimpleProgressDialog(this)
        // Commenting requires a bound phone and, abroad, a bound email and accepted privacy terms
        inputCommentView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                when {
                    !UserRepository.getInstance().passesRealNameVerification() -> {
                        BindPhoneActivity.start(this)
                        return@setOnTouchListener true
                    }
                    CDConfigs.isAbroad() -> {
                        if (UserRepository.getInstance().needEmailBinding()) {
                            BindEmailDialogFragment.newInstance()
                                .show(
                                    supportFragmentManager,
                                    "bindEmailDialogFragment"
                                )
                            return@setOnTouchListener true
                        } else if (!AppPreferencesHelper.hasAgreedCommentPrivacy()) {
                            CommentPrivacyDialogFragment.newInstance()
                                .show(
                                    supportFragmentManager,
                                    "commentPrivacyFragmentTag"
                                )
                            return@setOnTouchListener true
                        }
                    }
                }
            }
            false
        }
    }

    /**
     * Page 0 is asked for when nothing has arrived yet; otherwise the page after pageIndex. A
     * repeated load before a page arrives asks for the same page again.
     */
    private fun loadNextPage() {
        // The page index itself only advances once a page has arrived
        val page = if (pageIndex == -1) {
            0
        } else {
            pageIndex + 1
        }
        getViewModel().loadReplyList(
            bookId,
            commentId,
            page
        )
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val bookIdExtra = intent?.getStringExtra("bookId")
        val commentIdExtra = intent?.getStringExtra("commentId")
        // Missing ids end the screen before any view is bound. The lateinit fields stay unset,
        // which is why onDestroy checks swipeRefreshLayout first.
        if (bookIdExtra.isNullOrEmpty() || commentIdExtra.isNullOrEmpty()) {
            finish()
            return
        }
        bookId = bookIdExtra
        commentId = commentIdExtra
        replyToId = commentId
        replyToName = ""

        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        editGroupView = findViewById(R.id.editGroupView)
        recyclerView = findViewById(R.id.recyclerView)
        inputCommentView = findViewById(R.id.inputCommentView)
        sendBtn = findViewById(R.id.sendBtn)

        // The top padding keeps content below the status bar. The input bar's bottom padding
        // follows the keyboard, or the navigation bar when the keyboard is closed.
        swipeRefreshLayout.doOnApplyWindowInsets { insets, _, _ ->
            swipeRefreshLayout.run {
                setPadding(
                    paddingLeft,
                    insets.getTopSafeInsets().top,
                    paddingRight,
                    paddingBottom
                )
            }
            editGroupView.run {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    insets.getImeOrNavigationBarBottomInset()
                )
            }
        }
        backBtn.setOnClickListener(this)
        initSummaryView()
        initView()
        observeViewModel()
        // This first request bypasses loadNextPage. pageIndex becomes 0 when the page is appended,
        // so the next load asks for page 1.
        getViewModel().loadReplyList(
            bookId,
            commentId,
            0
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::swipeRefreshLayout.isInitialized) {
            swipeRefreshLayout.removeOnApplyWindowInsetsListener()
        }
    }

    private fun updateExpandIcon() {
        if (isCollapsed) {
            expandIconView.setImageResource(R.drawable.book_detail_desc_expand_icon)
        } else {
            expandIconView.setImageResource(R.drawable.book_detail_desc_shrink_icon)
        }
    }

    /**
     * Example: a count of 0 followed by a removal would become -1 and is clamped to 0. The header
     * count and the list title are both rewritten from the result.
     */
    private fun updateCommentCount(add: Boolean) {
        if (add) {
            comment.commentCount++
        } else {
            comment.commentCount--
            if (comment.commentCount < 0) {
                comment.commentCount = 0
            }
        }
        summaryReplyCountView.text = comment.commentCount.toString()
        commentReplyListCountView.text = AppBizUtils.getFormattedString(
            this,
            R.string.comment_count_placeholder,
            comment.commentCount.toString()
        )
    }

    private fun createViewModel() = getViewModel(CommentReplyListViewModel::class.java)

    private fun getViewModel(): CommentReplyListViewModel =
        viewModelLazy.value

    private fun createAdapter() = CommentReplyListAdapter()

    private fun getAdapter(): CommentReplyListAdapter = adapterLazy.value

    /**
     * Blank input or a failed real-name check returns without sending. Otherwise the progress
     * dialog is shown until getSendReplyData emits, which dismisses it.
     */
    private fun sendComment() {
        val content = inputCommentView.text.toString()
        if (content.isBlank()) {
            return
        }
        if (UserRepository.getInstance().passesRealNameVerification().not()) {
            BindPhoneActivity.start(this)
            return
        }
        progressDialog.show()
        CommonUtil.hideSoftInput(inputCommentView)
        getViewModel().sendReply(
            commentId,
            replyToId,
            replyToName,
            content
        )
    }

    companion object {
        /**
         * Empty ids return without launching anything. The screen is started for a result with
         * request code 20001.
         */
        fun start(activity: Activity, bookId: String, commentId: String) {
            if (bookId.isEmpty() || commentId.isEmpty()) {
                return
            }
            val intent = Intent(activity, CommentReplyListActivity::class.java).apply {
                putExtra("bookId", bookId)
                putExtra("commentId", commentId)
            }
            activity.startActivityForResult(intent, 20001)
        }
    }

    /**
     * Makes the field focusable again and opens the keyboard. Any exception is swallowed, for
     * example if the view is no longer usable after the delay.
     */
    private fun focusInput() {
        try {
            inputCommentView.run {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                CommonUtil.showSoftInput(this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The back press is handled here by finishWithResult, so the system back action also posts the
     * change event.
     */
    override fun onHandleBackPressed() = true.also {
        finishWithResult()
    }

}
