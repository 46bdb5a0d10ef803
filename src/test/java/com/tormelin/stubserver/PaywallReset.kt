package com.tormelin.stubserver

/** A fresh start on the stand-in's paid chapters for a test: every user's coins, unlocked chapters and auto-buy go. */
fun StubServer.resetPaywall() = paywall.run {
    // Clears every user's data at once, not just the current test's.
    coins.clear()
    bought.clear()
    byAd.clear()
    autoBuy.clear()
}
