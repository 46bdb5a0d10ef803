/*
 * Shows the VIP task page: the reward books in one list and the rule lines in another, both loaded
 * through VipTaskViewModel. Collecting a reward sends the page's cfgId and the book id. A
 * successful collection shows the server's message and reloads the whole page, so each book's
 * collected state comes back from the server. Any page load error switches the state view to its
 * error layout.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.ui.adapter.VipTaskRewardBookListAdapter
import com.tormelin.ereader.ui.adapter.VipTaskRulesAdapter
import com.tormelin.ereader.viewmodel.VipTaskViewModel

/** VIP tasks: the books whose reward a member collects, once each, and the task rules. */
class VipTaskActivity : BaseBizActivity() {

    companion object {
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, VipTaskActivity::class.java))
        }
    }

    private val viewModel by lazy { getViewModel(VipTaskViewModel::class.java) }
    private val bookAdapter by lazy { VipTaskRewardBookListAdapter() }
    private val rulesAdapter by lazy { VipTaskRulesAdapter() }
    /**
     * The last loaded page, null until the first success; its cfgId goes with each collect
     * request.
     */
    private var page: VipTaskPage? = null

    override fun getLayoutResId() = R.layout.activity_vip_task

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleView).setText(R.string.vip_task_title)
        val stateView = findViewById<MultiStateView>(R.id.stateView)
        findViewById<RecyclerView>(R.id.bookRecyclerView).adapter = bookAdapter
        findViewById<RecyclerView>(R.id.rulesRecyclerView).adapter = rulesAdapter

        // Only the collect button on a book that can be received and was not yet received sends a
        // request; other taps do nothing.
        bookAdapter.setOnItemChildClickListener { _, view, position ->
            val book = bookAdapter.getItem(position) ?: return@setOnItemChildClickListener
            if (view.id == R.id.collectRewardBtn && book.canReceive != 0 && book.hadReceive == 0) {
                viewModel.collectVipTaskReward(page?.cfgId.toString(), book.bookId.toString())
            }
        }
        viewModel.pageLiveData.observe(this) {
            // Content is set first for every result, so Error overrides it and Loading leaves it
            // shown.
            stateView.viewState = MultiStateView.ViewState.CONTENT
            when (it) {
                is ViewResult.Success -> {
                    page = it.data
                    bookAdapter.setNewData(it.data?.bookList)
                    // The rule text is split per line with blank lines dropped: "a\n\nb" gives
                    // ["a", "b"].
                    rulesAdapter.setNewData(it.data?.rule?.split("\n")?.filter { rule -> rule.isNotBlank() })
                }
                is ViewResult.Error -> stateView.viewState = MultiStateView.ViewState.ERROR
                is ViewResult.Loading -> {}
            }
        }
        viewModel.rewardLiveData.observe(this) {
            when (it) {
                is ViewResult.Success -> {
                    it.message?.takeIf { msg -> msg.isNotBlank() }?.let { msg -> ToastUtil.show(this, msg) }
                    // Reloading refreshes the books' hadReceive flags after a collection.
                    viewModel.loadVipTaskPage()
                }
                is ViewResult.Error -> ToastUtil.show(this, it.exception?.message)
                is ViewResult.Loading -> {}
            }
        }
        // The first load; later loads come only after a successful collection.
        viewModel.loadVipTaskPage()
    }
}
