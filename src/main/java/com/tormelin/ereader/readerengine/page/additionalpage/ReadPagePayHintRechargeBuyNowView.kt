/*
 * Shows the recharge-and-buy offer of a locked chapter's preview and runs the link of the option
 * the reader picks. bind fills the texts and the option list, then sets the button label from the
 * adapter's selection, so the label always follows the chosen row. Closing marks the book's offer
 * as closed by hand and asks for a reload, so the next layout shows another pay hint. When a
 * recharge succeeds while this view is the current hint, the activity asks for the
 * recharge-and-buy result by order id instead of querying the order status.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.kt.gone
import com.tormelin.ereader.core.kt.visible
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.ui.adapter.ChapterPreviewRechargeBuyNowListAdapter
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Pay hint of a locked chapter that offers to recharge and buy at once (the preview's
 * rechargeBuyNowInfo): the recharge options, the chosen one's button runs its link; closing it
 * falls back to the other pay hints.
 */
class ReadPagePayHintRechargeBuyNowView(context: Context) : ReadPagePayHintBaseView(context) {
    private val titleView: TextView
    private val subTitleView: TextView
    private val hintView: TextView
    private val ruleView: TextView
    private val closeBtn: ImageView
    private val buyBtn: TextView
    private val listView: RecyclerView
    private val adapter = ChapterPreviewRechargeBuyNowListAdapter()

    /**
     * Set only by bind, and the close button uses it, so the view must be bound before it is
     * closed.
     */
    private lateinit var bookInfo: ReadPageBookInfo

    init {
        LayoutInflater.from(context).inflate(R.layout.read_page_pay_hint_recharge_buy_now_view, this)
        titleView = findViewById(R.id.titleView)
        subTitleView = findViewById(R.id.subTitleView)
        hintView = findViewById(R.id.hintView)
        ruleView = findViewById(R.id.ruleView)
        closeBtn = findViewById(R.id.closeBtn)
        buyBtn = findViewById(R.id.buyBtn)
        listView = findViewById(R.id.listView)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        // Selecting a row also renames the buy button after it.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectedPosition(position)
            updateBuyButton()
        }
        buyBtn.throttleClick({
            // An option with a blank link, or no selection at all, leaves the tap with no effect.
            adapter.getSelectedItem()?.href?.takeIf { it.isNotBlank() }?.let { handleNdAction(it) }
        })
        // Closed by hand, the book's other pay hints show on the next layout.
        closeBtn.throttleClick({
            bookInfo.closeRechargeBuyNowInfoManual = true
            LiveEventBus.get<Unit>("readPageReloadData").post(Unit)
        })
    }

    override fun bind(readPageBookInfo: ReadPageBookInfo, readPageChapterInfo: ReadPageChapterInfo) {
        val previewPage = readPageChapterInfo.previewPage ?: return
        // A preview without this offer leaves the view unfilled and bookInfo unset.
        val info = previewPage.previewInfo.rechargeBuyNowInfo ?: return
        bookInfo = readPageBookInfo
        titleView.text = info.popWord.batchBuyFavourable
        subTitleView.text = info.popWord.batchBuyStart
        hintView.text = info.popWord.popBuyNowNoDeduction
        // A blank rule hides its line instead of leaving an empty gap.
        if (info.popWord.popRule.isBlank()) ruleView.gone() else ruleView.visible()
        ruleView.text = info.popWord.popRule
        adapter.setNewData(ArrayList(info.rechargeItemList))
        updateBuyButton()
        initView()
    }

    private fun updateBuyButton() {
        // Empty when no option is selected.
        buyBtn.text = adapter.getSelectedItem()?.btnName.orEmpty()
    }

    /**
     * Unlocks posted while this view is shown go out with auto-buy off.
     */
    override fun isPayEnabled(): Boolean = false

    override fun setReadProgress(progress: Float) {
    }

    override fun setCostKeys(costKeys: ArrayList<String>) {
    }

    override fun initView() {
        titleView.setTextColor(mReadBookControl.titleColor)
        hintView.setTextColor(mReadBookControl.textColor)
        ruleView.setTextColor(mReadBookControl.textColor)
        // Rebinds every option row after the colours change.
        adapter.notifyDataSetChanged()
    }

    override fun updateView() {
    }

    override fun onPageShow() {
    }

    override fun onPageHide() {
    }

    /** The option rows are children of the list, each one clickable. */
    override fun getClickableView(): ArrayList<View> =
        arrayListOf<View>(closeBtn, buyBtn).apply { for (i in 0 until listView.childCount) add(listView.getChildAt(i)) }
}
