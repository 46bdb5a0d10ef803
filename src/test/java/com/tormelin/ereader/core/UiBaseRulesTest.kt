/*
 * Unit checks, under Robolectric with a plain Application, of small shared UI pieces: LiveData
 * delivery, click throttling, state-driven child visibility, a paged grid layout manager and
 * relative date formatting. Each test builds its object directly without an activity. Where sizes
 * matter, it measures and lays out the views by hand so positions and page counts can be checked.
 */
package com.tormelin.ereader.core

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.core.widget.MultiStateView.ViewState
import com.tormelin.ereader.core.widget.throttleClick
import org.robolectric.Robolectric
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.util.PrettyDateFormat
import java.util.Date
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.widget.pagergrid.PagerGridLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UiBaseRulesTest {

    @Test
    fun unPeekLiveDataGivesANewObserverOnlyLaterValues() {
        // A value set before observing must not reach the new observer, and removing the observer
        // stops delivery, so only 2 is seen.
        val data = MutableUnPeekLiveData<Int>()
        data.value = 1
        val seen = mutableListOf<Int>()
        val observer = androidx.lifecycle.Observer<Int> { seen += it }
        data.observeForever(observer)
        data.value = 2
        data.removeObserver(observer)
        data.value = 3
        assertEquals(listOf(2), seen)
    }

    @Test
    fun throttleClickDropsASecondClickWithinTwoSeconds() {
        val view = View(ApplicationProvider.getApplicationContext())
        var clicks = 0
        // The two clicks come with no time between them, so the second falls inside the throttle
        // window and is dropped.
        view.throttleClick { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun multiStateViewShowsOnlyTheViewOfItsState() {
        // Only a loading layout is given. The inflated loading view therefore becomes child 0, and
        // the content added below becomes the next child.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(com.tormelin.ereader.core.R.attr.msv_loadingView, "@layout/cdc_widget_simple_progress_anim_view")
            .build()
        val msv = MultiStateView(ApplicationProvider.getApplicationContext(), attrs)
        val content = View(msv.context)
        msv.addView(content)
        val loading = msv.getChildAt(0)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(loading.visibility, content.visibility))
        msv.viewState = ViewState.LOADING
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(loading.visibility, content.visibility))
        msv.viewState = ViewState.EMPTY
        // No empty view is given, so the EMPTY state hides both children.
        assertEquals(listOf(View.GONE, View.GONE), listOf(loading.visibility, content.visibility))
    }

    @Test
    fun pagerGridFillsPagesRowByRowAndReportsThePage() {
        val rv = RecyclerView(ApplicationProvider.getApplicationContext())
        // Each page is 2 rows by 3 columns and pages run sideways, so 8 items make one page of 6
        // and one of 2.
        val lm = PagerGridLayoutManager(2, 3, PagerGridLayoutManager.HORIZONTAL)
        val pages = mutableListOf<Int>()
        lm.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageChanged(pageIndex: Int) { pages += pageIndex }
        })
        rv.layoutManager = lm
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 8
        }
        // 300 by 200 pixels gives cells of 100 by 100, so item 4 (row 1, column 1) sits at
        // 100,100.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 300, 200)
        assertEquals(listOf(2, 0, 5), listOf(lm.totalPageCount, lm.findFirstVisibleItemPosition(), lm.findLastVisibleItemPosition()))
        // item 4 is the second row's middle cell
        assertEquals(listOf(100, 100), rv.findViewHolderForAdapterPosition(4)!!.itemView.let { listOf(it.left, it.top) })
        // Scrolling one full width shows the second page with items 6 and 7. The listener reports
        // page 1 after the initial 0.
        rv.scrollBy(300, 0)
        assertEquals(listOf(6, 7), listOf(lm.findFirstVisibleItemPosition(), lm.findLastVisibleItemPosition()))
        assertEquals(listOf(0, 1), pages)
    }

    @Test
    fun pagerGridShowsThePageAskedForBeforeItsFirstLayout() {
        val rv = RecyclerView(ApplicationProvider.getApplicationContext())
        val lm = PagerGridLayoutManager(2, 3, PagerGridLayoutManager.HORIZONTAL)
        rv.layoutManager = lm
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 8
        }
        // asked while the list has no size yet (as a restored page is)
        lm.scrollToPosition(7)
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 300, 200)
        // The requested position is kept until the first layout, which then starts on the page
        // that holds item 7.
        assertEquals(listOf(6, 7), listOf(lm.findFirstVisibleItemPosition(), lm.findLastVisibleItemPosition()))
    }

    @Test
    fun prettyDateNamesTodayAndYesterdayOnly() {
        // The shared app context is set before the formatter is used.
        CDApplication.appContext = ApplicationProvider.getApplicationContext()
        // "##" in the first pattern is replaced by the day word. Dates other than today and
        // yesterday use the second pattern.
        val format = PrettyDateFormat("## HH", "yyyy-MM-dd")
        val now = System.currentTimeMillis()
        assertEquals("Today " + java.text.SimpleDateFormat("HH").format(Date(now)), format.format(Date(now)))
        // Only the day word is checked here, not the hour that follows.
        assertEquals(true, format.format(Date(now - 86_400_000)).startsWith("Yesterday "))
        // 36 hours after the epoch is far from today, so the plain date pattern applies. The noon
        // offset keeps the expected day unchanged in any zone within 12 hours of UTC.
        assertEquals("1970-01-02", format.format(Date(86_400_000L + 12 * 3_600_000)))
    }
}
