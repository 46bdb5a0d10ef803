package com.tormelin.ereader.core.util

/**
 * Called before a notification channel is built. The app's channels need nothing set up first
 * (no channel groups), so there is nothing to do.
 */
object ChannelHelper {
    fun prepare() {
    }
}
