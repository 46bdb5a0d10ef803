/*
 * Pairs a success flag with the watch-ad data it concerns.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalReadPageWatchH5AdQueryFireflyTaskResult(
    val success: Boolean,
    val localReadPageWatchH5AdData: LocalReadPageWatchH5AdData
): Serializable
