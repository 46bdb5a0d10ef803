package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RunOnIoLambda (
    val enabled : Boolean,
    val jsInterface: CDJsInterface,
) {
    suspend operator fun invoke(){
        try {
            // ioTask runs on the IO dispatcher; failures are swallowed so the caller never sees
            // them.
            withContext(Dispatchers.IO) {
                ioTask(enabled, jsInterface)
            }
        } catch (_: Exception) {
        }
    }
}

/** The web cache switched off: what it kept on disk is deleted (disk work, hence the IO dispatcher). */
private fun ioTask(enabled: Boolean, jsInterface: CDJsInterface) {
    if (!enabled) jsInterface.contextWebView?.let { CDWebView.clearCache(it.context) }
}
