package com.tormelin.ereader.pay

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.viewmodel.VipTaskViewModel
import com.tormelin.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A VIP task's reward is collected once: the second collect is refused and the book shows it collected. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VipTaskTest {
    companion object {
        val server by lazy { StubServer { CDConfigs.APP_KEY } }
        private val client by lazy {
            CDHttpRequest.init(server.baseUrl(), false)
            CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        }
    }

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        client
    }

    private fun <T> next(live: androidx.lifecycle.MutableLiveData<T>, start: () -> Unit): T {
        live.value = null
        start()
        while (live.value == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return live.value!!
    }

    @Test
    fun aTaskRewardIsCollectedOnce() {
        val viewModel = VipTaskViewModel()
        val page = next(viewModel.pageLiveData) { viewModel.loadVipTaskPage() } as ViewResult.Success<VipTaskPage>
        val book = page.data!!.bookList.first()
        assertEquals(0, book.hadReceive)
        val collect = { viewModel.collectVipTaskReward(page.data!!.cfgId.toString(), book.bookId.toString()) }
        assertTrue(next(viewModel.rewardLiveData, collect) is ViewResult.Success)
        assertTrue(next(viewModel.rewardLiveData, collect) is ViewResult.Error)
        val again = next(viewModel.pageLiveData) { viewModel.loadVipTaskPage() } as ViewResult.Success<VipTaskPage>
        assertEquals(1, again.data!!.bookList.first { it.bookId == book.bookId }.hadReceive)
    }
}
