/*
 * Wraps one existing message and, on insert, passes it straight to the view model's sendMessage.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.db.CustomServiceDbMsg

class InsertMessageCoroutine(
    private val msg: CustomServiceDbMsg,
    private val repository: ChatViewModel
) {

    suspend fun insert() {
        repository.sendMessage(msg)
    }
}
