/*
 * Runs pay flows against a local HttpServer. setUp points CDHttpRequest at it and registers an
 * order-create endpoint that always returns order ord9 with a report URL on the same server, plus
 * a /report endpoint that records each query string and answers with reportAnswer. onIo runs
 * suspend code on PayUtil's IO scope while draining the Robolectric main looper, so work posted to
 * the main thread can finish. The tests create an order and report a purchase for it, then check
 * that a stored report stays in the billing database while the server answers fail and is removed
 * once it answers success.
 */
package com.tormelin.component.pay.base

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.Purchase
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.pay.google.BillingDbHolder
import com.tormelin.component.pay.google.PendingOrderCallbackSender
import com.tormelin.component.pay.google.PurchaseCallbackWorker
import com.tormelin.component.pay.google.PurchaseOrder
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Orders are created by the server, unpaid; a paid purchase is reported to its order's callback until the server takes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CDPayTest {
    /**
     * Port 0 lets the system pick a free port, and create binds at once, so base can read the real
     * port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * Server handler threads append while the test thread reads, hence a concurrent list.
     */
    private val reports = CopyOnWriteArrayList<String>()
    /**
     * Read on every /report request, so a test can switch the answer between runs.
     */
    private var reportAnswer = "success"

    private fun HttpExchange.answer(body: String) {
        // The string length equals the byte count only because every body here is ASCII.
        sendResponseHeaders(200, body.length.toLong())
        // Closing the response body ends the exchange.
        responseBody.use { it.write(body.toByteArray()) }
    }

    @Before
    fun setUp() {
        server.createContext("/c3/v1/order/create") {
            it.answer("""{"StatusCode":10000,"ResponseObject":{"Parameter":"ord9","JumpUrl":"$base/report"}}""")
        }
        server.createContext("/report") { reports += it.requestURI.query; it.answer(reportAnswer) }
        server.start()
        CDComponent.context = ApplicationProvider.getApplicationContext<Application>()
        // Every request under test goes to the local server because CDHttpRequest is initialised
        // with its base URL.
        CDHttpRequest.init("$base/", false)
    }

    @After
    fun tearDown() = server.stop(0)

    private fun <T> onIo(block: suspend () -> T): T {
        val job = PayUtil.ioLoaderScope.async { block() }
        // Main-looper tasks run only when idled, so the loop keeps idling until the coroutine
        // completes.
        while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // getCompleted rethrows a failure from the block, so it surfaces as a test error.
        return job.getCompleted()
    }

    private fun purchase(token: String, order: String) = Purchase(
        """{"productId":"coin_100","purchaseState":0,"purchaseToken":"$token","obfuscatedAccountId":"$order"}""", "sig"
    )

    @Test
    fun aPurchaseOfACreatedOrderIsReportedToItsCallback() {
        val order = onIo { CDPay.createOrder(PayRequestItem(1, "coin_100", "11", "0.99", "", "0", "shop", "cd"), 12) }
        assertEquals("ord9", order?.parameter)
        // no local record of the purchase: the Play order's account id names the order
        onIo { PurchaseCallbackWorker(purchase("t9", "ord9")).run() }
        // single() also checks that exactly one report was sent.
        assertTrue(reports.single().startsWith("&OrderId=ord9&GoogleData="))
    }

    @Test
    fun aStoredReportIsKeptUntilTheServerTakesIt() {
        val db = BillingDbHolder.instance
        // The stored order's report URL points at the local /report endpoint.
        db.updatePurchaseOrder(PurchaseOrder("ordA", "$base/report", "coin_100", "inapp", purchase("tA", "ordA"), 1))
        reportAnswer = "fail"
        onIo { PendingOrderCallbackSender().run() }
        // While the server answers fail, the single stored order is sent three times in one run.
        assertEquals(3, reports.size)
        // The order stays stored after the failed attempts.
        assertNotNull(db.getOrderByToken("tA"))
        reportAnswer = "success"
        onIo { PendingOrderCallbackSender().run() }
        // A success answer removes it.
        assertNull(db.getOrderByToken("tA"))
    }
}
