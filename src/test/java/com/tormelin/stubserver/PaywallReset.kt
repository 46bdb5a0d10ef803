package com.tormelin.stubserver

/** A fresh start on the stand-in's paid chapters for a test: every user's coins, unlocked chapters and auto-buy go. */
fun StubServer.resetPaywall() = paywall.run {
    coins.clear()
    bought.clear()
    byAd.clear()
    autoBuy.clear()
}

/**
 * While [block] runs, the reader's recharge dialog offers [shop] (fields put over its coin shop's) and the
 * cost keys of each product exposure, as sent, go to the list [block] gets.
 */
fun StubServer.rechargeDialogOffering(shop: Map<String, Any>, block: (exposed: List<String>) -> Unit) {
    val open = apis.getValue("c3/v1/book/openHalfCharge")
    val expose = apis.getValue("c3/v1/pay/productExposure")
    val exposed = java.util.concurrent.CopyOnWriteArrayList<String>()
    @Suppress("UNCHECKED_CAST")
    apis["c3/v1/book/openHalfCharge"] = StubServer.Api { c, u, b ->
        (open.answer(c, u, b) as MutableMap<String, Any>).also { (it["NewShopScreen"] as MutableMap<String, Any>).putAll(shop) }
    }
    apis["c3/v1/pay/productExposure"] = StubServer.Api { c, u, b -> exposed.add(b.get("costKeys").asString); expose.answer(c, u, b) }
    try {
        block(exposed)
    } finally {
        apis["c3/v1/book/openHalfCharge"] = open
        apis["c3/v1/pay/productExposure"] = expose
    }
}
