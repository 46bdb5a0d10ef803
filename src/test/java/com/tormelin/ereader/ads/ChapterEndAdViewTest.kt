/*
 * Inflates the chapter-end ad layout into a bare frame, finds its TemplateView and binds a
 * directly built NativeAd. It then checks that the template copies the ad's headline and call to
 * action into its own views, hides the rating bar, and passes the same ad object to its inner
 * native ad view.
 */
package com.tormelin.ereader.ads

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.nativead.NativeAd
import com.tormelin.app.ereader.R
import com.tormelin.ereader.ads.admobtemplate.TemplateView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chapter-end ad place shows a loaded AdMob native ad through the template. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChapterEndAdViewTest {

    @Test
    fun templateShowsTheNativeAdWithoutRating() {
        val root = FrameLayout(ApplicationProvider.getApplicationContext())
        // Passing the frame as root attaches the inflated layout to it, so findViewById on the
        // frame reaches the template.
        LayoutInflater.from(root.context).inflate(R.layout.read_page_chapter_end_ad_view, root)
        val template = root.findViewById<TemplateView>(R.id.admobAdView)
        val ad = NativeAd()
        template.setNativeAd(ad)
        assertEquals(ad.headline, template.primaryView.text.toString())
        assertEquals(ad.callToAction, template.callToActionButton.text.toString())
        assertEquals(View.GONE, template.ratingBar.visibility)
        assertEquals(ad, template.nativeAdView.nativeAd)
    }
}
