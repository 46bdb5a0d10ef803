/*
 * Shows the bookstore's category groups as vertical tabs, with a two-column grid of the selected
 * group's categories beside them. The tabs come from BookstoreCategoryViewModel for the channel
 * passed in the arguments. Selecting a tab swaps the grid's data by position, so tab order and the
 * tabs list must match. Tapping a category opens BookListActivity with that category and channel.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizFragment
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.model.BookstoreCategoryTab
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.adapter.BookstoreCategoryAdapter
import com.tormelin.ereader.ui.adapter.BookstoreVerticalTabAdapter
import com.tormelin.ereader.viewmodel.BookstoreCategoryViewModel
import com.tormelin.ereader.widget.verticaltablayout.TabView
import com.tormelin.ereader.widget.verticaltablayout.VerticalTabLayout

/**
 * The bookstore's category tab: the category groups down the side, the chosen group's categories
 * beside them; a category opens its book list.
 */
class BookstoreCategoryFragment : BaseBizFragment() {
    /**
     * Read from the "channelId" argument; it is 0 when no arguments were set.
     */
    private var channelId = 0
    /**
     * The last loaded groups; a tab's position indexes into this list.
     */
    private var tabs: List<BookstoreCategoryTab> = emptyList()
    private val adapter by lazy { BookstoreCategoryAdapter() }
    private val viewModel by lazy { getViewModel(BookstoreCategoryViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.fragment_bookstore_category

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        channelId = arguments?.getInt("channelId") ?: 0
        val tabLayout = view.findViewById<VerticalTabLayout>(R.id.tabLayout)
        view.findViewById<RecyclerView>(R.id.categoryListView).run {
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@BookstoreCategoryFragment.adapter
        }
        // Shown when the selected group has no categories, or when no tabs loaded.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.bookstore_empty_view, null, false))
        adapter.setOnItemClickListener { _, _, position ->
            val category = adapter.getItem(position) ?: return@setOnItemClickListener
            // The channel is passed twice: as a string argument and as the named int.
            BookListActivity.start(context, category.name, category.moreId, category.moreType.toString(), channelId.toString(), channelId = channelId)
        }
        tabLayout.addOnTabSelectedListener(object : VerticalTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabView?, position: Int) {
                // A position past the end gives null, which empties the grid.
                adapter.setNewData(tabs.getOrNull(position)?.itemList)
            }

            override fun onTabReselected(tab: TabView?, position: Int) {
            }
        })
        // Any non-success result gives empty tabs and an empty grid. The first group is shown
        // directly, without waiting for a tab selection event.
        viewModel.categoryTabsLiveData.observe(viewLifecycleOwner) { result ->
            tabs = (result as? ViewResult.Success)?.data.orEmpty()
            tabLayout.setTabAdapter(BookstoreVerticalTabAdapter(tabs.map { it.name }))
            adapter.setNewData(tabs.firstOrNull()?.itemList)
        }
        viewModel.loadCategoryList(channelId)
    }

    companion object {
        /**
         * Callers must use this factory, because channelId comes only from the arguments it sets.
         */
        fun newInstance(channelId: Int): BookstoreCategoryFragment = BookstoreCategoryFragment().apply {
            arguments = Bundle().apply { putInt("channelId", channelId) }
        }
    }
}
