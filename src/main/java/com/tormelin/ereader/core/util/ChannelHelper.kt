package com.tormelin.ereader.core.util

/**
 * Called before a notification channel is built. Nothing in the tree tells what it set up, so it
 * sets up nothing.
 */
object ChannelHelper {
    /**
     * This does nothing, so calling it has no effect on the channel built afterwards.
     */
    fun prepare() {}
}
