/*
 * Binds the chapter-end SVIP card to a chapter whose end page has one payment type, code 5, and a
 * card whose SKU list maps code 5 to svip-5. It then clicks the card and collects what is posted
 * on the pay key of LiveEventBus. Exactly one ReadPagePayRequestItem has to come out, carrying
 * that SKU and the payment's code and source.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.ChapterEndPushPage
import com.tormelin.ereader.model.ChapterEndTagChargeInfo
import com.tormelin.ereader.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayRequestItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The chapter-end SVIP card asks for payment with the SKU of the payment the reader has. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChapterEndRechargeTest {

    @Test
    fun svipCardPaysWithTheSkuOfTheSelectedPayment() {
        // The card's own itemId is svip, unlike svip-5, so the itemId assertion shows that the SKU
        // was picked by the payment code.
        val card = SVIPCardInfo(
            itemId = "svip", price = 4.99f,
            correspondingSkuItemList = arrayListOf(PaymentCorrespondingSkuItem(code = 5, itemId = "svip-5"))
        )
        val chapter = ReadPageChapterInfo(bookId = "b1", chapterIndex = 3).apply {
            chapterEndPushPage = ChapterEndPushPage(
                chapterEndTagChargeInfo = ChapterEndTagChargeInfo(
                    paymentList = arrayListOf(PaymentTypeInfo(code = 5)), paySource = "end", svipItem = card
                )
            )
        }
        // The view is built and bound directly, without a reader around it.
        val view = ReadPageChapterEndRechargeSVIPView(ApplicationProvider.getApplicationContext())
        view.bindData(ReadPageBookInfo().apply { id = "b1" }, chapter)

        val posted = ArrayList<Any>()
        val observer = Observer<Any> { posted.add(it) }
        // observeForever needs no lifecycle owner; the observer is removed right after the click.
        LiveEventBus.get<Any>("readPageChapterEndRechargeDoPay").observeForever(observer)
        view.findViewById<View>(R.id.svipCardGroupView).performClick()
        // Running the main looper's pending work delivers the posted event before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        LiveEventBus.get<Any>("readPageChapterEndRechargeDoPay").removeObserver(observer)

        // single() fails if the click posted nothing or posted more than once.
        val request = posted.single() as ReadPagePayRequestItem
        assertEquals(5, request.payCodeServer)
        assertEquals("svip-5", request.payRequestItem.itemId)
        assertEquals("end", request.payRequestItem.paySource)
        assertEquals(5, request.paymentTypeInfo.code)
        assertEquals(105, request.rechargeTarget)
    }
}
