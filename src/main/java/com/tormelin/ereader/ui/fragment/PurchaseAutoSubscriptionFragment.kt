/*
 * Lists the user's auto-subscriptions and lets each one be cancelled from a swipe menu. On view
 * creation it builds the adapter with a hidden empty view, observes two LiveData streams of
 * PurchaseRecordViewModel and then requests the list. Load results are appended to the adapter,
 * and cancel results remove the row at the position that was first passed to cancelAutoBulkBuy.
 * The result and click handlers sit in the companion object and take the fragment as an explicit
 * argument. updateCount keeps the count header in step with the adapter after each change.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.core.widget.easyswipemenu.EasySwipeMenuLayout
import com.tormelin.ereader.core.widget.easyswipemenu.State
import com.tormelin.ereader.model.PurchaseAutoSubscription
import com.tormelin.ereader.ui.adapter.PurchaseAutoSubscriptionAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.PurchaseRecordViewModel

class PurchaseAutoSubscriptionFragment : BaseBizFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var countView: TextView
    lateinit var stateView: MultiStateView
    lateinit var countGroupView: View
    /**
     * Built lazily on first access through getActivityViewModel, so it is tied to the host
     * activity rather than to this fragment.
     */
    private val viewModel by lazy {
        obtainViewModel(this)
    }

    /**
     * Created lazily on first use in doOnViewCreated and kept for the life of the fragment
     * instance.
     */
    private val adapter by lazy {
        createAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_purchase_auto_subscription
    }

    companion object {
        fun newInstance(): PurchaseAutoSubscriptionFragment {
            return PurchaseAutoSubscriptionFragment()
        }

        private fun obtainViewModel(fragment: PurchaseAutoSubscriptionFragment): PurchaseRecordViewModel {
            return fragment.getActivityViewModel(PurchaseRecordViewModel::class.java)
        }

        private fun createAdapter(): PurchaseAutoSubscriptionAdapter {
            return PurchaseAutoSubscriptionAdapter()
        }

        // update history list
        private fun onHistoryState(
            fragment: PurchaseAutoSubscriptionFragment,
            result: ViewResult<ArrayList<PurchaseAutoSubscription>>
        ) {

            // Every emission resets the view to CONTENT and shows the empty view. An Error
            // therefore leaves the list or empty layout in place, while Loading switches the view
            // back to LOADING.
            fragment.stateView.viewState = MultiStateView.ViewState.CONTENT
            fragment.adapter.emptyView.visibility = View.VISIBLE

            when (result) {
                is ViewResult.Success -> {
                    // Success appends to the rows already present rather than replacing them; null
                    // data is ignored.
                    result.data?.let {
                        fragment.appendHistory(it)
                    }
                }
                is ViewResult.Loading -> {
                    fragment.stateView.viewState = MultiStateView.ViewState.LOADING
                }
                is ViewResult.Error -> {
                }
            }

        }

        /**
         * On success the data is the list position that was sent with cancelAutoBulkBuy.
         */
        private fun onCancelResult(
            fragment: PurchaseAutoSubscriptionFragment,
            result: ViewResult<Int>
        ) {
            when (result) {
                is ViewResult.Success -> {
                    result.data?.let {
                        // The range check drops an index that no longer fits. For example, with 3
                        // rows an index of 3 is ignored rather than throwing.
                        if (it in 0 until fragment.adapter.data.size) {
                            fragment.adapter.data.removeAt(it)
                            // notifyItemRemoved updates only that row instead of refreshing the
                            // whole list.
                            fragment.adapter.notifyItemRemoved(it)

                            // Recomputes the header, which hides it once the last row is gone.
                            fragment.updateCount()
                        }
                    }

                }
                is ViewResult.Loading -> {
                }
                is ViewResult.Error -> {
                }
            }
        }

        /**
         * Routes child clicks in a row: optionView opens that row's swipe menu, and cancelSubsView
         * starts cancelling the row's book.
         */
        private fun onItemChildClick(
            fragment: PurchaseAutoSubscriptionFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            if (view.id == R.id.optionView) {
                (adapter.getViewByPosition(fragment.recyclerView, position, R.id.rootView) as? EasySwipeMenuLayout)?.let {
                    // Opens the menu from the right on the row's EasySwipeMenuLayout; if rootView
                    // is not that type, nothing happens.
                    it.handleSwipeMenu(State.RIGHTOPEN)
                }
            } else if (view.id == R.id.cancelSubsView) {
                // The position goes to the view model with the bookId, so the cancel result can
                // later find the same row.
                fragment.adapter.getItem(position)?.let {
                    fragment.viewModel.cancelAutoBulkBuy(it.bookId, position)
                }
            }
        }
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        countGroupView = view.findViewById(R.id.countGroupView)
        stateView = view.findViewById(R.id.stateView)
        countView = view.findViewById(R.id.countView)
        recyclerView = view.findViewById(R.id.recyclerView)
        val inflater = layoutInflater
        // Inflated against the RecyclerView's parent for layout parameters, but not attached to
        // it.
        val emptyView = inflater.inflate(
            R.layout.common_list_empty_view, recyclerView.parent as ViewGroup, false
        )


        adapter.apply {
            setEmptyView(emptyView)
            // Hidden until the first result arrives, so the empty layout does not show while the
            // list is still loading.
            adapter.emptyView.visibility = View.GONE

            setOnItemChildClickListener{adapter, view, position->
                onItemChildClick(this@PurchaseAutoSubscriptionFragment, adapter, view, position)
            }
        }

        recyclerView.adapter = adapter


        // loading history
        observeViewModel()
        // The observers are registered just above, before the load request goes out.
        viewModel.loadPurchaseAutoSubscription()
    }


    /**
     * Hides the header when there are no rows. With 2 rows it shows the count hint formatted with
     * "2", using the application context.
     */
    fun updateCount() {
        val count = adapter.data.size

        if (count == 0) {
            countGroupView.visibility = View.GONE

        } else {
            countGroupView.visibility = View.VISIBLE

            countView.text = AppBizUtils.getFormattedString(
                CDApplication.appContext,
                R.string.purchase_auto_subscription_count_hint,
                adapter.data.size.toString()
            )
        }
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so both observers stop when the view is destroyed.
        viewModel.autoSubscriptionLiveData.observe(viewLifecycleOwner) {
            onHistoryState(this, it)
        }

        viewModel.cancelAutoBulkBuyLiveData.observe(viewLifecycleOwner) {
            onCancelResult(this, it)
        }
    }

    fun appendHistory(newHistoryList: ArrayList<PurchaseAutoSubscription>) {
        // Showing the empty view here lets a load with no rows display the empty layout.
        adapter.emptyView.visibility = View.VISIBLE
        adapter.addData(newHistoryList)
        updateCount()
    }
}
