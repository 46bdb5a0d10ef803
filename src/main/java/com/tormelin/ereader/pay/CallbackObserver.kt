/*
 * Adapts a plain Kotlin lambda to a LiveData Observer so each emitted value, including null, goes
 * straight to that callback.
 */
package com.tormelin.ereader.pay

import androidx.lifecycle.Observer

class CallbackObserver(
    private val callback: (Any?) -> Unit
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        callback.invoke(t)
    }

}
