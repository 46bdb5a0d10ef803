/*
 * Drives the adapter inside a real RecyclerView on a Robolectric activity. Each test sets the
 * adapter up, calls layout() so that rows are bound and posted callbacks run, then checks view
 * types, item counts and listener calls. JUnit makes a fresh instance per test, so every test gets
 * its own activity, view and adapter.
 */
package com.tormelin.ereader.ui.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.app.ereader.R
import com.tormelin.ereader.start.StartDriver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A BRVAH 2.x adapter of the app (the stand-in in stubs/) on RecyclerView: empty view, clicks, load-more. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VipTaskRulesAdapterTest {
    @get:Rule val closeActivities = StartDriver.CloseActivities()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val recyclerView = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    private val adapter = VipTaskRulesAdapter()

    init {
        activity.setContentView(recyclerView)
        recyclerView.adapter = adapter
    }

    /**
     * A fixed 1000 × 1000 exact size gives the RecyclerView room to bind rows. idleFor then runs
     * the main looper for 100 ms, so posted work such as load-more requests is done before the
     * asserts.
     */
    private fun layout() {
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        recyclerView.measure(spec, spec)
        recyclerView.layout(0, 0, 1000, 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun emptyViewUnderTheHeaderGivesWayToRulesAndClicksCountFromTheFirstRule() {
        adapter.setEmptyView(TextView(activity))
        adapter.setHeaderAndEmpty(true)
        adapter.addHeaderView(TextView(activity))
        var clicked: String? = null
        adapter.setOnItemClickListener { a, _, position -> clicked = (a as VipTaskRulesAdapter).getItem(position) }
        layout()
        // With no data and header-and-empty on, the header keeps position 0 and the empty view
        // follows it.
        assertEquals(listOf(BaseQuickAdapter.HEADER_VIEW, BaseQuickAdapter.EMPTY_VIEW),
            (0 until adapter.itemCount).map(adapter::getItemViewType))

        adapter.setNewData(mutableListOf("rule 1", "rule 2"))
        layout()
        // The empty view is gone and the header still takes position 0, so position 2 is the
        // second rule and itemCount is 1 + 2.
        val row = recyclerView.findViewHolderForLayoutPosition(2)!!.itemView
        assertEquals(3, adapter.itemCount)
        assertEquals("rule 2", row.findViewById<TextView>(R.id.ruleItemView).text.toString())
        row.performClick()
        // The listener got position 1 for layout position 2: click positions count from the first
        // rule, not the header.
        assertEquals("rule 2", clicked)
    }

    @Test
    fun theEndOfTheListAsksForTheNextPageOnceAndAShortListTurnsLoadMoreOff() {
        var requests = 0
        adapter.setOnLoadMoreListener({ requests++ }, recyclerView)
        adapter.setNewData(mutableListOf("rule 1", "rule 2"))
        layout()
        // Binding the last rows reaches the end of the list, which asks for the next page exactly
        // once.
        assertEquals(1, requests)
        assertEquals(3, adapter.itemCount) // two rules and the load-more row

        adapter.addData(listOf("rule 3"))
        adapter.loadMoreComplete()
        // Three rules fit in 1000 px, so the page is not full and the load-more row is dropped;
        // requests stays 1.
        adapter.disableLoadMoreIfNotFullPage()
        layout()
        assertEquals(1, requests)
        assertEquals(3, adapter.itemCount) // all rows fit on screen: no load-more row
    }
}
