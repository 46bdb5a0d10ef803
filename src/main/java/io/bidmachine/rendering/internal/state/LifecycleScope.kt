/*
 * A coroutine scope tied to an ad state: it runs on the environment's base context under a
 * supervisor job and cancels itself once its owner is destroyed.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.ComponentEnvironment
import io.bidmachine.rendering.internal.state.AdState.AdStateEvent
import io.bidmachine.rendering.internal.state.AdState.AdStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

internal class LifecycleScope(
    private val owner: AdState,
    environment: ComponentEnvironment
) : CoroutineScope, AdStateListener {

    /**
     * With a SupervisorJob, a failed child does not cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + environment.baseContext

    init {
        // An owner that is already destroyed will never send Destroyed, so the scope is cancelled
        // at once instead of listening.
        if (owner.isDestroyed) cancel() else owner.addStateListener(this)
    }

    override fun onStateChanged(state: AdState, event: AdStateEvent) {
        // Other events and other states are ignored; the listener is removed after cancelling so
        // no later events arrive.
        if (event == AdStateEvent.Destroyed && owner == state) {
            cancel()
            state.removeStateListener(this)
        }
    }
}
