/*
 * Shows a paged list of reward history entries from an activity-scoped PurchaseRecordViewModel. On
 * view creation it sets up the adapter, subscribes to rewardHistoryLiveData, then requests page 1.
 * Each later load-more request asks for page + 1. Every emitted ViewResult goes through
 * handleResult, which switches the MultiStateView and, on success, hands the list to
 * appendHistory. appendHistory advances page and decides whether more pages remain, and it is the
 * only place page changes.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseFragment
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.model.RewardHistory
import com.tormelin.ereader.ui.adapter.RewardGiftHistoryAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.PurchaseRecordViewModel

class RewardGiftHistoryFragment : BaseBizFragment() {

    /**
     * Counts the non-empty pages appended so far. It is 0 before the first result, so the first
     * load-more after page 1 arrives requests page 2.
     */
    var page = 0

    val adapter: RewardGiftHistoryAdapter by lazy {
        createAdapter()
    }
    lateinit var recyclerView: RecyclerView
    lateinit var stateView: MultiStateView

    override fun getLayoutResId() = R.layout.fragment_reward_gift_history

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        stateView = view.findViewById(R.id.stateView)
        recyclerView = view.findViewById(R.id.recyclerView)

        val emptyView = layoutInflater.inflate(
            R.layout.common_list_empty_view,
            recyclerView.parent as ViewGroup,
            false
        )

        adapter.run {
            setEmptyView(emptyView)
            // The empty layout stays hidden while page 1 loads so it does not show before any
            // result; appendHistory makes it visible again once data comes back.
            this.emptyView.visibility = View.GONE
            setOnItemClickListener { adapter, view, position ->
                val item = this.getItem(position) ?: return@setOnItemClickListener
                NdActionUtil.openAction(activity, item.actionUrl)
            }
            setLoadMoreView(SimpleLoadMoreView())
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                // Requests the page after the last one received, because page only increases when
                // a non-empty list arrives.
                viewModel.loadRewardHistory(page + 1)
            }, recyclerView)

        }
        recyclerView.adapter = adapter

        observeData()
        viewModel.loadRewardHistory(1)
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleResult(result: ViewResult<ArrayList<RewardHistory>>) {
        // CONTENT is set first so that Error and Success leave the content state showing; only
        // Loading replaces it.
        stateView.viewState = MultiStateView.ViewState.CONTENT
        when (result) {
            is ViewResult.Loading -> {
                stateView.viewState = MultiStateView.ViewState.LOADING
            }

            is ViewResult.Error -> {
                // Puts the load-more footer into its failure state; page is not advanced, so the
                // next attempt requests the same page again.
                adapter.loadMoreFail()
            }

            is ViewResult.Success<*> -> {
                result.data?.let {
                    appendHistory(it as ArrayList<RewardHistory>)
                }
            }
        }
    }

    private fun appendHistory(newHistoryList: ArrayList<RewardHistory>?) {
        adapter.emptyView.visibility = View.VISIBLE
        // A null or empty list leaves page unchanged and turns load more off, without calling
        // loadMoreComplete.
        newHistoryList?.takeIf { it.isNotEmpty() }?.let { list ->
            page++
            adapter.addData(list)

            // A page shorter than 20 items is taken as the last one. With page at 0, a 20-item
            // result makes page 1 and keeps load more on, so scrolling requests page 2. A 5-item
            // reply then makes page 2 and stops further requests.
            if (list.size < 20) {
                // 所有数据加载完毕
                adapter.setEnableLoadMore(false)
            } else {
                // 成功获取更多数据
                adapter.setEnableLoadMore(true)
            }
            adapter.loadMoreComplete()
        } ?: kotlin.run {
            // 尝试加载更多，但是返回的数据拿不到 list
            adapter.setEnableLoadMore(false)
        }
    }

    private fun observeData() {
        viewModel.rewardHistoryLiveData.observe(viewLifecycleOwner) {
            handleResult(it)
        }
    }

    /**
     * The view model is scoped to the activity, so rewardHistoryLiveData is shared with anything else
     * using that activity's PurchaseRecordViewModel.
     */
    private val viewModel: PurchaseRecordViewModel by lazy {
        obtainViewModel(this)
    }

    private fun obtainViewModel(fragment: BaseFragment): PurchaseRecordViewModel =
        fragment.getActivityViewModel(PurchaseRecordViewModel::class.java)

    private fun createAdapter(): RewardGiftHistoryAdapter {
        return RewardGiftHistoryAdapter()
    }

    companion object {
        fun newInstance(): RewardGiftHistoryFragment {
            return RewardGiftHistoryFragment()
        }
    }
}
