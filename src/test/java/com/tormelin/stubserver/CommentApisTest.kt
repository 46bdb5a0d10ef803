package com.tormelin.stubserver

import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A gift costs coins from the paywall's balance; with too few the charge info points to recharge and the send is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommentApisTest {
    private val server = StubServer { "key" }
    private val user = StubServer.User().apply { UserId = 7 }

    @After
    fun stop() = server.stop()

    private fun call(path: String, vararg kv: Pair<String, Any>): Any? {
        val body = JsonObject().apply { kv.forEach { (k, v) -> addProperty(k, v.toString()) } }
        return server.apis["c3/v1/reward/$path"]!!.answer(JsonObject(), user, body)
    }

    @Test
    fun notEnoughCoinsLeadsToRecharge() {
        val balance = (call("giftRewardList", "bookid" to "b1") as Map<*, *>)["CoinsBalance"] as Int
        assertEquals(true, (call("giftRewardChargeInfo", "bookid" to "b1", "giftid" to "g1", "num" to 1) as Map<*, *>)["IsEnough"])
        call("giftReward", "bookid" to "b1", "giftid" to "g1", "num" to 1)
        assertEquals(balance - 10, (call("giftRewardList", "bookid" to "b1") as Map<*, *>)["CoinsBalance"])

        val charge = call("giftRewardChargeInfo", "bookid" to "b1", "giftid" to "g2", "num" to 10) as Map<*, *>
        assertEquals(false, charge["IsEnough"])
        assertEquals(CommentApis.RECHARGE_ACTION, charge["BtnNdaction"])
        val refused = runCatching { call("giftReward", "bookid" to "b1", "giftid" to "g2", "num" to 10) }.exceptionOrNull() as PayApis.Refusal
        assertEquals(PaywallApis.NOT_ENOUGH, refused.code)
        assertEquals(balance - 10, (call("giftRewardList", "bookid" to "b1") as Map<*, *>)["CoinsBalance"])
    }
}
