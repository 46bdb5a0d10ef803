/*
 * Builds coroutine scopes on the main or IO dispatcher and lets Java callers run work through
 * them. Each scope uses a SupervisorJob, so one failed child does not cancel its siblings.
 * invokeFromJava runs the block on IO, then hands the result or the thrown error to a callback on
 * Main; cancelFromJava cancels a scope.
 */
package com.tormelin.ereader.core.kt.coroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineUtil {

    /**
     * After a scope is cancelled through cancelFromJava, later launches on it do not run.
     */
    val globalMainCoroutineScope = mainCoroutineScope("CDGlobalCoroutineMain")

    val globalIOCoroutineScope = ioCoroutineScope("CDGlobalCoroutineIO")

    /**
     * Main.immediate runs a launch at once when the caller is already on the main thread.
     */
    fun mainCoroutineScope(name: String? = null): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineName(name ?: "CDCoroutineMain"))


    fun ioCoroutineScope(name: String? = null): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName(name ?: "CDCoroutineIO"))

    fun <T> invokeFromJava(
        scope: CoroutineScope?,
        asyncBizBlock: () -> T,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A null scope makes the call do nothing, so neither callback fires.
        scope?.launch {
            // 先在IO调度器执行耗时逻辑
            val result = withContext(Dispatchers.IO) {
                try {
                    asyncBizBlock()
                } catch (t: Throwable) {
                    withContext(Dispatchers.Main) {
                        onError(t)
                    }
                    // Returning null after onError keeps onSuccess from running.
                    null
                }
            }
            // A block that returns null fires neither callback, because null also marks the error
            // path.
            if (result != null) {
                withContext(Dispatchers.Main) {
                    // 切换到主线程进行UI更新
                    onSuccess(result)
                }
            }
        }
    }

    fun cancelFromJava(scope: CoroutineScope?) {
        // A null scope is ignored and any exception from cancel is swallowed.
        runCatching {
            scope?.cancel()
        }
    }

}
