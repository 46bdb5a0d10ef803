/*
 * Adapts a plain lambda into a LiveData Observer that passes each emitted value straight to it.
 * Equality and hash code follow the wrapped function, so two adapters around the same lambda count
 * as one observer wherever equals is used.
 */
package com.tormelin.ereader.pay

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class RechargeShopActivityObserver(
    val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
