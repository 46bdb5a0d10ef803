package com.tormelin.ereader.core

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.core.widget.MultiStateView.ViewState
import com.tormelin.ereader.core.widget.throttleClick
import org.robolectric.Robolectric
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
        view.throttleClick { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun multiStateViewShowsOnlyTheViewOfItsState() {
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
        assertEquals(listOf(View.GONE, View.GONE), listOf(loading.visibility, content.visibility))
    }
}
