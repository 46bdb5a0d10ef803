/*
 * Receives a URL resolution result. On success it launches a coroutine on the controller's scope
 * and dispatcher that finds the named element and hands it the result's component on the UI
 * thread. Whatever the outcome, it then asks the controller's listener, if there is one, to
 * dismiss.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ComponentHandler
import io.bidmachine.rendering.internal.ResultCallback
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.ProcessUrlResult
import kotlinx.coroutines.launch

class UrlResultHandler(
    val controller: AdPhaseController,
    val elementName: String
) : ResultCallback<ProcessUrlResult> {

    override fun onUrlResolved(result: ProcessUrlResult) {
        if (result.getSuccess()) {
            // Failed results skip the lookup entirely, so no component is delivered.
            AdPhaseController.scopeOf(controller, controller)
                .launch(AdPhaseController.contextOf(controller, controller).getDispatcher()) {
                    val methodName = "onClickResolved"
                    val methodTag = "TargetObject"
                    val obj: Any? = controller.findElement(elementName)
                    if (obj == null) {
                        AdPhaseController.reportMissing(controller, methodName, elementName)
                    } else if (ComponentHandler::class.java.isInstance(obj)) {
                        if (ComponentHandler::class.java.isInstance(obj)) {
                            UiUtils.runOnUi { (obj as ComponentHandler).handleComponent(result.getComponent()) }
                        }
                    } else {
                        AdPhaseController.reportWrongType(controller, methodName, elementName, methodTag)
                    }
                }
        }
        // Runs as soon as launch returns, so dismissal may happen before the launched lookup
        // completes.
        controller.getListener()?.dismiss()
    }
}
