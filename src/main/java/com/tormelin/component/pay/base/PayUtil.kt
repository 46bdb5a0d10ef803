package com.tormelin.component.pay.base

import android.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * toByteArray uses UTF-8 and NO_WRAP keeps the result on one line. For example, "ab" gives "YWI=",
 * padding kept.
 */
object PayUtil {
    /** Lives as long as the process; one failed job does not cancel the others. */
    val ioLoaderScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** URL-safe, so the result can stand in a query string. */
    fun base64EncodeToString(text: String): String =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
}
