/*
 * Turns ad playback and interaction callbacks into tracking work. Each listener method hands an
 * EventType and its arguments to dispatchEvent, which does the rest in a coroutine on the
 * environment's dispatcher. There, eventSender can drop the whole event, and interceptor can drop
 * individual tasks by event group. If a RequestPermission task is among the remaining tasks, it
 * runs first through executeEvent, and a ResultCallback decides what is sent afterwards; otherwise
 * every task goes straight to trackEvent.
 */
package io.bidmachine.rendering.internal.event

import io.bidmachine.rendering.internal.ComponentEnvironment
import io.bidmachine.rendering.model.EventTaskParams
import io.bidmachine.rendering.model.EventTaskType
import io.bidmachine.rendering.model.EventType
import io.bidmachine.util.SystemComponent
import io.bidmachine.util.asString
import java.util.EnumMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdEventDispatcher(
    override val placementId: String,
    private val interceptor: EventGroupFilter,
    private val eventSender: EventGroupFilter,
    private val dispatcher: EventTracker2,
    private val scope: CoroutineScope,
    private val environment: ComponentEnvironment,
    taskParamsByEvent: Map<EventType, List<EventTaskParams>>?,
) : AdEventListener {

    /**
     * A null map becomes an empty EnumMap, so every lookup returns null and no event sends
     * anything.
     */
    private val taskParamsByEvent: Map<EventType, List<EventTaskParams>> =
        taskParamsByEvent ?: EnumMap<EventType, List<EventTaskParams>>(EventType::class.java)

    private fun dispatchEvent(eventType: EventType, vararg args: Any?) {
        scope.launch(environment.dispatcher) {
            // Nulls are dropped only for the filter check, and the event type goes in at index 0.
            // For onProgress(5, 30) the filter sees [OnProgress, 5, 30], and for onMute(null) it
            // sees [OnMute]. The tasks still get the original args, nulls included.
            val argsWithType = args.filterNotNull().toMutableList()
            argsWithType.add(0, eventType)
            if (eventSender.isFiltered(argsWithType)) {
                return@launch
            }
            val taskParams = taskParamsByEvent[eventType]
            if (taskParams != null) {
                sendWithPermission(taskParams, eventType, *args)
            }
        }
    }

    // A permission request task is handled first; the remaining tasks are sent once it resolves.
    private fun sendWithPermission(
        taskParams: List<EventTaskParams>,
        eventType: EventType,
        vararg args: Any?,
    ) {
        // Tasks are dropped one by one when interceptor filters their eventGroup, so one event can
        // still send the tasks whose groups pass.
        val filteredTasks = taskParams.filterNot { interceptor.isFiltered(it.eventGroup) }.toMutableList<EventTaskParams>()
        val firstRequestPermissionRequest =
            filteredTasks.firstOrNull { it.taskType == EventTaskType.RequestPermission }
        if (firstRequestPermissionRequest != null) {
            // Only the first RequestPermission task is taken out, so any later ones stay in the
            // list that goes to the tracker and the callback.
            filteredTasks.remove(firstRequestPermissionRequest)
        }
        if (firstRequestPermissionRequest != null) {
            // The first argument, if any, is passed on as a string via asString, along with the
            // remaining tasks and a callback that carries the same event type and args.
            dispatcher.executeEvent(
                firstRequestPermissionRequest,
                eventType,
                args.firstOrNull()?.asString(),
                filteredTasks,
                ResultCallback(eventType, filteredTasks, args)
            )
        } else {
            sendToAll(filteredTasks, eventType, *args)
        }
    }

    private fun sendToAll(
        taskParams: List<EventTaskParams>,
        eventType: EventType,
        vararg args: Any?,
    ) {
        // Tasks are tracked in list order, and each gets the same event type and args.
        for (params in taskParams) {
            dispatcher.trackEvent(eventType, params, *args)
        }
    }

    override fun onUseCustomClose(skippable: Boolean) {
        dispatchEvent(EventType.OnUseCustomClose, skippable)
    }

    override fun onMute(volume: Int?) {
        dispatchEvent(EventType.OnMute, volume)
    }

    override fun onClickResolved(component: SystemComponent) {
        dispatchEvent(EventType.OnClickResolved, component)
    }

    override fun onUnMute(volume: Int?) {
        dispatchEvent(EventType.OnUnMute, volume)
    }

    override fun onClick(timeOffset: Int) {
        dispatchEvent(EventType.OnClick, timeOffset)
    }

    override fun onResume() {
        dispatchEvent(EventType.OnResume)
    }

    override fun onThirdQuartile() {
        dispatchEvent(EventType.OnThirdQuartile)
    }

    override fun onSkip() {
        dispatchEvent(EventType.OnSkip)
    }

    override fun onBillableImpression() {
        dispatchEvent(EventType.OnBillableImpression)
    }

    override fun onExpand() {
        dispatchEvent(EventType.OnExpand)
    }

    override fun onPause() {
        dispatchEvent(EventType.OnPause)
    }

    override fun onCollapse() {
        dispatchEvent(EventType.OnCollapse)
    }

    override fun onMidpoint() {
        dispatchEvent(EventType.OnMidpoint)
    }

    override fun onScheduled() {
        dispatchEvent(EventType.OnScheduled)
    }

    override fun onFirstQuartile() {
        dispatchEvent(EventType.OnFirstQuartile)
    }

    override fun onStart() {
        dispatchEvent(EventType.OnStart)
    }

    override fun onImpression() {
        dispatchEvent(EventType.OnImpression)
    }

    override fun onClose() {
        dispatchEvent(EventType.OnClose)
    }

    override fun onComplete() {
        dispatchEvent(EventType.OnComplete)
    }

    override fun onProgress(timeSinceStarted: Long, duration: Long) {
        // Both values are passed on in this order, so tasks receive timeSinceStarted before
        // duration.
        dispatchEvent(EventType.OnProgress, timeSinceStarted, duration)
    }

    override fun onNavigate(url: String) {
        dispatchEvent(EventType.OnNavigate, url)
    }

    private inner class ResultCallback(
        private val eventType: EventType,
        private val tasks: List<EventTaskParams>,
        private val args: Array<out Any?>,
    ) : (List<EventTaskParams>?) -> Unit {
        /**
         * A non-null result goes back through sendWithPermission, so interceptor filtering and
         * permission handling apply to it again. A null result falls back to the task list
         * captured when the request was made.
         */
        override fun invoke(result: List<EventTaskParams>?) {
            when {
                result != null -> {
                    sendWithPermission(result, eventType, *args)
                }

                else -> {
                    sendToAll(tasks, eventType, *args)
                }
            }
        }
    }
}
