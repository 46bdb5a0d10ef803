/*
 * Suspend callable that runs ioTask with its stored flag and interface on the IO dispatcher,
 * ignoring any Exception.
 */
package com.tormelin.component.webviewcache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RunOnIoLambda (
    val enabled : Boolean,
    val jsInterface: CDJsInterface,
) {
    suspend operator fun invoke(){
        try {
            withContext(Dispatchers.IO) {
                ioTask(enabled, jsInterface)
            }
        } catch (_: Exception) {
        }
    }
}
