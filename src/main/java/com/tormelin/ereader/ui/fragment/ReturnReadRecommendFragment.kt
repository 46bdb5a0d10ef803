/*
 * Shows a dialog for one book and chapter: a list of books to return to, a points title, subtitle
 * and reward tip, an optional reward list and an optional link. newInstance must fill bookId,
 * chapterId and push before the dialog is shown, because doOnViewCreated uses them at once. That
 * method themes the views for the reader's night mode and wires both lists. It then observes the
 * view model's page result and only after that asks for the page. A failed or invalid page
 * dismisses the dialog, and tapping a book or the link opens its action through openAction and
 * dismisses too.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReportReadingTimeReturnRead
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.adapter.ReturnReadRecommendAdapter
import com.tormelin.ereader.ui.adapter.ReturnReadRecommendRewardAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.ReturnReadRecommendViewModel

/**
 * The return-read recommendation a reading-time report asks for (ReturnPush): the books to come back to, the points
 * title, subtitle and reward, the reward list (ShowType 2 or HasRewardList) and the points link.
 */
class ReturnReadRecommendFragment : BaseNoTitleDialogFragment() {

    /**
     * Held in plain fields set by newInstance; bookId is also sent in the extra params of every
     * action opened from here.
     */
    private var bookId = ""
    private var chapterId = ""
    /**
     * Only showType and hasRewardList are read, to decide whether the reward list may show.
     */
    private var push = ReportReadingTimeReturnRead()

    /**
     * Lazy, so the view model is fetched on first use in doOnViewCreated, not when the fragment is
     * built.
     */
    private val viewModel by lazy { getViewModel(ReturnReadRecommendViewModel::class.java) }
    private val bookAdapter = ReturnReadRecommendAdapter()
    private val rewardAdapter = ReturnReadRecommendRewardAdapter()

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_return_read_recommend

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        val night = ReadBookControl.getInstance().isNightMode
        view.findViewById<View>(R.id.contentRootView).setBackgroundResource(if (night) R.color.night_theme_bg_color else R.color.white)
        val titleView = view.findViewById<TextView>(R.id.titleView)
        val subTitleView = view.findViewById<TextView>(R.id.subTitleView)
        val rewardTipView = view.findViewById<TextView>(R.id.rewardTipView)
        val linkBtn = view.findViewById<TextView>(R.id.linkBtn)
        val mainColor = resources.getColor(if (night) R.color.main_text_night_color else R.color.main_text_color)
        val secondColor = resources.getColor(if (night) R.color.second_text_night_color else R.color.second_text_color)
        titleView.setTextColor(mainColor)
        subTitleView.setTextColor(secondColor)
        rewardTipView.setTextColor(secondColor)
        linkBtn.setTextColor(mainColor)
        view.findViewById<ImageView>(R.id.closeBtn).apply {
            setImageResource(if (night) R.drawable.bulk_buy_dialog_close_night_icon else R.drawable.bulk_buy_dialog_close_icon)
            setOnClickListener { dismiss() }
        }
        view.findViewById<RecyclerView>(R.id.bookRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bookAdapter
        }
        val rewardList = view.findViewById<RecyclerView>(R.id.rewardRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = rewardAdapter
        }
        // A book opens its read action, or its detail action when the read action is blank; a
        // position with no item does nothing.
        bookAdapter.setOnItemClickListener { _, _, position ->
            val book = bookAdapter.getItem(position) ?: return@setOnItemClickListener
            open(book.readBookNdActionStr.ifBlank { book.bookDetailNdStringStr })
        }
        // Loading, an error, and a success whose page fails isValid() all dismiss the dialog.
        viewModel.returnReadRecommendPageData.observe(viewLifecycleOwner) { result ->
            val page: ReturnReadRecommendPage = (result as? ViewResult.Success)?.data?.takeIf { it.isValid() } ?: return@observe dismiss()
            bookAdapter.setNewData(page.bookList)
            val points = page.pointsInfo
            titleView.text = points?.title.orEmpty()
            subTitleView.text = points?.subTitle.orEmpty()
            rewardTipView.text = points?.rewardTip.orEmpty()
            // Both the push flag and a non-empty reward list are needed: showType 1 with
            // hasRewardList false hides the list even when rewards came back.
            val showRewards = (push.showType == 2 || push.hasRewardList) && !points?.rewardInfoList.isNullOrEmpty()
            rewardList.visibility = if (showRewards) View.VISIBLE else View.GONE
            // The !! holds, since showRewards is only true when points is non-null; a null points
            // gives a null list, for which isNullOrEmpty is true.
            if (showRewards) rewardAdapter.setNewData(points!!.rewardInfoList)
            linkBtn.visibility = if (points?.link.isNullOrBlank()) View.GONE else View.VISIBLE
            linkBtn.setOnClickListener { open(points?.link) }
        }
        viewModel.getReturnReadRecommendPage(bookId, chapterId)
    }

    private fun open(action: String?) {
        // The dialog is dismissed whether or not openAction took the action.
        NdActionUtil.openAction(activity, action, LocalNdActionExtraParams(from = "returnRecommend", bookId = bookId))
        dismiss()
    }

    companion object {
        fun newInstance(bookId: String, chapterId: String, push: ReportReadingTimeReturnRead) =
            ReturnReadRecommendFragment().apply {
                this.bookId = bookId
                this.chapterId = chapterId
                this.push = push
            }
    }
}
