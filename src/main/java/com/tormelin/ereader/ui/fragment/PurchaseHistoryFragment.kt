/*
 * Shows a paged purchase-history list with a record count, fed by a PurchaseRecordViewModel
 * obtained through getActivityViewModel. Once the view exists, the fragment wires the adapter,
 * observes the view model's count and history LiveData, and then requests page 1. Each later page
 * is requested by the adapter's load-more callback as pageNumber + 1. Results come back through
 * handleResult, which drives the MultiStateView and appends rows via appendHistory, while the
 * count feeds updateCount. pageNumber advances only when a non-empty page arrives, so after a
 * failed or empty load the next request still points at the same page.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.model.PurchaseHistory
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.adapter.PurchaseHistoryAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.PurchaseRecordViewModel

class PurchaseHistoryFragment : BaseBizFragment() {
    /**
     * Number of non-empty pages appended so far. It starts at 0, so once page 1 arrives the next
     * load-more asks for page 2.
     */
    private var pageNumber: Int = 0

    private lateinit var recyclerView: RecyclerView
    private lateinit var stateView: MultiStateView
    private lateinit var countView: TextView

    /**
     * Created lazily on first use, which is when observeViewModel registers its observers.
     */
    private val viewModel by lazy { obtainRecordViewModel(this) }
    private val adapter: PurchaseHistoryAdapter by lazy {
        createAdapter()
    }

    companion object {
        fun newInstance(): PurchaseHistoryFragment = PurchaseHistoryFragment()

        private fun obtainRecordViewModel(fragment: PurchaseHistoryFragment) =
            fragment.getActivityViewModel(PurchaseRecordViewModel::class.java)

        private fun createAdapter(): PurchaseHistoryAdapter {
            return PurchaseHistoryAdapter()
        }

        private fun loadNextPage(fragment: PurchaseHistoryFragment) {
            fragment.viewModel.loadPurchaseHistory(fragment.pageNumber + 1)
        }

        private fun onItemClick(fragment: PurchaseHistoryFragment, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // A position with no item returns without opening anything.
            val purchaseHistory = fragment.adapter.getItem(position) ?: return
            // resType 为 6 的记录不打开阅读页
            if (purchaseHistory.resType == 6) {
                return
            }
            ReadBookActivity.start(
                fragment.context,
                ReadIntentionData(
                    purchaseHistory.bookID,
                    purchaseHistory.bookName,
                    purchaseHistory.chapterIndex,
                    0
                )
            )
        }

        private fun handleResult(fragment: PurchaseHistoryFragment, result: ViewResult<ArrayList<PurchaseHistory>?>?) {
            // The state is reset to CONTENT first, so only a Loading result leaves the loading
            // screen up. A null result matches no branch and falls into the throwing else.
            fragment.stateView.setViewState(MultiStateView.ViewState.CONTENT)

            when (result) {
                is ViewResult.Loading -> fragment.stateView.setViewState(MultiStateView.ViewState.LOADING)

                is ViewResult.Success -> {
                    result.data?.let { fragment.appendHistory(it) }
                }

                is ViewResult.Error -> {
                    // pageNumber is not changed here, so the next load-more asks for the same page
                    // again.
                    fragment.adapter.loadMoreFail()
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }

        private fun handleCount(fragment: PurchaseHistoryFragment, count: Int) {
           fragment.updateCount(count)
        }
    }

    private fun appendHistory(newHistoryList: ArrayList<PurchaseHistory>) {
        // The empty view stays hidden until the first result arrives, so it cannot show during the
        // initial load.
        adapter.emptyView.visibility = View.VISIBLE
        if (newHistoryList.isNullOrEmpty()) {
            // An empty page ends paging without calling loadMoreComplete.
            adapter.setEnableLoadMore(false)
        } else {
            pageNumber += 1
            adapter.addData(newHistoryList)
            // A page shorter than 20 rows is taken as the last one. For example, if page 2 returns
            // 20 rows, pageNumber becomes 2 and load-more stays on to request page 3; if it
            // returns 7 rows, paging stops.
            if (newHistoryList.size < 20) {
                // 新加入的数据不足20条，禁止上拉加载更多
                adapter.setEnableLoadMore(false)
            } else {
                adapter.setEnableLoadMore(true)
            }
            adapter.loadMoreComplete()
        }
    }

    private fun updateCount(recordCount: Int) {
        // A count of zero hides the hint line instead of showing a zero.
        if (recordCount == 0) {
            countView.visibility = View.GONE
        } else {
            countView.visibility = View.VISIBLE
            countView.text = AppBizUtils.getFormattedString(CDApplication.appContext, R.string.purchase_record_count_hint, recordCount.toString())
        }
    }

    private fun observeViewModel() {
        viewModel.purchaseCountLiveData.observe(viewLifecycleOwner) {
            handleCount(this, it)
        }

        viewModel.purchaseHistoryLiveData.observe(viewLifecycleOwner) {
            handleResult(this, it)
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        countView = view.findViewById(R.id.countView)
        stateView = view.findViewById(R.id.stateView)
        recyclerView = view.findViewById(R.id.recyclerView)
        // Inflated against the list's parent only for layout params and not attached to it; the
        // adapter shows it when the list is empty.
        val emptyView = layoutInflater.inflate(
            R.layout.common_list_empty_view,
            recyclerView.parent as ViewGroup, false
        )
        adapter.emptyView = emptyView
        adapter.emptyView.visibility = View.GONE

        adapter.setOnItemClickListener { quickAdapter, itemView, position ->
            onItemClick(this, quickAdapter, itemView, position)
        }
        adapter.setLoadMoreView(SimpleLoadMoreView())
        // Passing recyclerView lets the adapter call loadNextPage as the list is scrolled near its
        // end.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadNextPage(this) }, recyclerView)
        recyclerView.adapter = adapter

        observeViewModel()
        // Page 1 is requested directly because pageNumber is still 0 and only moves once data
        // arrives.
        viewModel.loadPurchaseHistory(1)// 从第一页开始加载数据
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_purchase_history
    }

    override fun onResume() {
        super.onResume()
    }
}
