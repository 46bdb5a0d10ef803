/*
 * Checks two calls of the ActivitiesManager repository against StartServer's server, after the
 * same singleton and HTTP setup the account tests use. The preload page must hold one config for
 * place 2, with its release delay and platform order. Reporting a chapter's ad returns that
 * chapter as rewarded the first time and an empty string the second time.
 */
package com.tormelin.ereader.ads

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tormelin.component.core.CDComponent
import com.tormelin.component.core.CDComponentConfigs
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.http.CDHttpHeaderInterceptor
import com.tormelin.ereader.model.PreloadAdPage
import com.tormelin.ereader.model.ReportAdvertiseResult
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.start.StartServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's ad requests to the server: the preload config per place, and a chapter's ad rewarded once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdReportTest {

    @Test
    fun preloadConfigPerPlaceAndAChapterAdUnlocksItOnce() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CDApplication.appContext = app
        CDConfigs.init(app)
        UserManager.init()
        CDComponent.init(app, CDComponentConfigs().setAppKey(CDConfigs.APP_KEY))
        // Configured inside the test itself, so the header interceptor is added on every run.
        CDHttpRequest.init(StartServer.server.baseUrl(), false)
        CDHttpRequest.addInterceptor(CDHttpHeaderInterceptor())
        val repository = ActivitiesManager.getActivitiesRepository()

        // The cast fails the test if the request came back as an error.
        val page = (repository.requestPreloadAdPage() as RequestResult.Success<PreloadAdPage>).value!!
        // single requires exactly one config for place 2.
        val bookshelf = page.adItemLists.single { it.showPlace == 2 }
        assertEquals(30L, bookshelf.releaseSeconds)
        // Platforms must come back in the server's order: AdMob first, then AppLovin MAX.
        assertEquals(listOf(AdPlatform.ADMOB, AdPlatform.APPLOVIN_MAX), bookshelf.adInfoList.map { it.getAdPlatform() })

        // The same unit, book and chapter are reported twice; only the first answer names the
        // chapter.
        val first = repository.reportAdvertise("unit", "b1", "b1c9", "") as RequestResult.Success<ReportAdvertiseResult>
        assertEquals("b1c9", first.value!!.rewardChapterIds)
        val again = repository.reportAdvertise("unit", "b1", "b1c9", "") as RequestResult.Success<ReportAdvertiseResult>
        assertEquals("", again.value!!.rewardChapterIds)
    }
}
