/*
 * Suspend callable that forwards a stored action and parameters to the interface, discarding
 * anything thrown.
 */
package com.tormelin.component.webviewcache

class HandleRequestLambda(
    val jsInterface : CDJsInterface,
    val action : String,
    val paramsData: CDJsInterfaceParamsData
) {
    suspend operator fun invoke(){
        try {
            jsInterface.handleReceivedRequest(action, paramsData)
        }catch (_: Throwable){
        }
    }
}
