/*
 * Builds coroutine scopes on a SupervisorJob and lets Java callers launch and cancel work on them.
 * Two shared scopes, one on Main and one on IO, are created when the object is first used.
 * invokeFromJava runs a block on IO inside the given scope, then switches to Main to deliver
 * either the error or a non-null result.
 */
package com.tormelin.component.architecture

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object KtCoroutineUtil {


    /**
     * Created once, on first access to the object; every caller of getGlobalMainCoroutineScope
     * gets this same instance.
     */
    private val mainScope: CoroutineScope = mainCoroutineScope("CDGlobalCoroutineMain")

    private val ioScope: CoroutineScope = ioCoroutineScope("CDGlobalCoroutineIO")

    /**
     * A null scope does nothing, and any Throwable from cancel is swallowed, so Java callers need
     * no try/catch.
     */
    fun cancelFromJava(scope: CoroutineScope?) {
        try {
            scope?.cancel()
        } catch (ignore: Throwable) {
        }
    }

    fun getGlobalIOCoroutineScope() = ioScope

    fun getGlobalMainCoroutineScope() = mainScope

    /**
     * asyncBizBlock在IO线程执行，onSuccess、onError在主线程回调
     * 结果为null时不回调onSuccess
     */
    fun <T> invokeFromJava(
        scope: CoroutineScope?,
        asyncBizBlock: () -> T, onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        scope?.launch {
            withContext(Dispatchers.IO) {
                try {
                    asyncBizBlock()
                } catch (e: Throwable) {
                    // 出错时切回主线程回调
                    withContext(Dispatchers.Main) {
                        onError(e)
                    }
                    // Yielding null here makes the ?.apply below skip onSuccess, so a failure
                    // reaches only onError.
                    null
                }
            }?.apply {
                withContext(Dispatchers.Main) {
                    onSuccess(this@apply)
                }
            }
        }
    }

    /**
     * 创建运行在IO调度器上的SupervisorJob协程作用域
     */
    fun ioCoroutineScope(name: String? = null): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName(name ?: "CDCoroutineIO"))


    /**
     * Main.immediate runs work at once when already on the main thread instead of posting it;
     * SupervisorJob keeps one failed child from cancelling its siblings.
     */
    fun mainCoroutineScope(name: String? = null): CoroutineScope =
        CoroutineScope(
            SupervisorJob() + Dispatchers.Main.immediate + CoroutineName(
                name ?: "CDCoroutineMain"
            )
        )

}
