/*
 * Shows the membership page from VipsMembershipViewModel in four lists: cards, benefits, the VIP
 * library's categories and recommended books. The cards list scrolls horizontally, and tapping a
 * card opens the buy dialog for that card's type. The reward task row opens VipTaskActivity. The
 * single membership result fills every list at once; an error switches the state view to its error
 * layout.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.ui.adapter.VipsMembershipBenefitListAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipCardAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipLibraryCategoryListAdapter
import com.tormelin.ereader.ui.adapter.VipsMembershipRecommendBookListAdapter
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.viewmodel.VipsMembershipViewModel

/** VIP membership: the member's VIP and SVIP cards, their benefits, the VIP task, the VIP library and recommended books. */
class VipsMembershipActivity : BaseBizActivity() {

    companion object {
        fun startVipsMembershipActivity(activity: Activity?) {
            activity?.startActivity(Intent(activity, VipsMembershipActivity::class.java))
        }
    }

    private val viewModel by lazy { getViewModel(VipsMembershipViewModel::class.java) }
    /**
     * Items are the VIP and SVIP info objects, shown side by side in the horizontal list set up
     * below.
     */
    private val cardAdapter by lazy { VipsMembershipCardAdapter() }
    private val benefitAdapter by lazy { VipsMembershipBenefitListAdapter() }
    private val libraryAdapter by lazy { VipsMembershipLibraryCategoryListAdapter() }
    private val bookAdapter by lazy { VipsMembershipRecommendBookListAdapter() }

    override fun getLayoutResId() = R.layout.activity_vips_membership

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleView).setText(R.string.vips_membership_title)
        val stateView = findViewById<MultiStateView>(R.id.stateView)
        val rewardTaskView = findViewById<TextView>(R.id.rewardTaskView)
        val libraryTitleView = findViewById<TextView>(R.id.libraryTitleView)
        findViewById<RecyclerView>(R.id.cardRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = cardAdapter
        }
        findViewById<RecyclerView>(R.id.benefitRecyclerView).adapter = benefitAdapter
        findViewById<RecyclerView>(R.id.libraryRecyclerView).adapter = libraryAdapter
        findViewById<RecyclerView>(R.id.bookRecyclerView).adapter = bookAdapter

        // The card's type tells the buy dialog which membership to offer.
        cardAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.getItem(position)?.let {
                VipsBuyDialogFragment.newInstance(it.type).show(supportFragmentManager, "vipsBuyDialogFragment")
            }
        }
        rewardTaskView.setOnClickListener { VipTaskActivity.start(this) }
        viewModel.membershipLiveData.observe(this) {
            // Content is set first for every result, so Error overrides it and Loading keeps the
            // current view.
            stateView.viewState = MultiStateView.ViewState.CONTENT
            when (it) {
                is ViewResult.Success -> {
                    // A success without data keeps the content state but leaves every list
                    // unfilled.
                    val page = it.data ?: return@observe
                    // VIP comes before SVIP and missing ones are dropped: with only svipInfo set,
                    // one card shows.
                    cardAdapter.setData(arrayListOf(page.vipInfo, page.svipInfo).filterNotNullTo(ArrayList()))
                    // SVIP benefits are listed first, then the VIP ones.
                    benefitAdapter.setNewData(page.svipBenefitsList + page.vipBenefitsList)
                    // The SVIP task wins over the VIP task; with neither, the row is hidden and
                    // its text set to null.
                    val task = page.svipRewordTask ?: page.vipRewordTask
                    rewardTaskView.visibility = if (task == null) View.GONE else View.VISIBLE
                    rewardTaskView.text = task?.title
                    libraryTitleView.text = page.vipLibraryInfo.title
                    libraryAdapter.setNewData(page.vipLibraryInfo.categoryList)
                    // The recommended groups are flattened into one list, keeping group order and
                    // then book order.
                    bookAdapter.setNewData(page.recommendBookList.flatMap { books -> books.bookList })
                }
                is ViewResult.Error -> stateView.viewState = MultiStateView.ViewState.ERROR
                is ViewResult.Loading -> {}
            }
        }
        // The only load; the page does not refresh on its own afterwards.
        viewModel.loadMembership()
    }
}
