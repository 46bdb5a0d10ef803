/*
 * Handles incoming broadcasts: only an intent whose action equals
 * LocalPushManager.localPushAction() triggers handlePush(); other or null actions are ignored.
 */
package com.tormelin.ereader.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.tormelin.ereader.repository.biz.LocalPushManager

class LocalPushReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        when (action) {
            LocalPushManager.localPushAction() -> LocalPushManager.handlePush()
        }
    }
}
