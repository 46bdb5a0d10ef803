/*
 * Wraps a BookDetailRefreshPage with a nullable extData and a message, all defaulted.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookDetailRefreshPageResult(
    val data: BookDetailRefreshPage = BookDetailRefreshPage(),
    val extData: Int? = null,
    val message: String = ""
) : Serializable
