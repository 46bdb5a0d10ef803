/*
 * Holds an action name, its raw parameter string and the parsed parameter map.
 */
package com.tormelin.ereader.util

data class NDAction(val actionName: String, val actionParams: String,
               val parsedActionParamsMap: HashMap<String, String>)
