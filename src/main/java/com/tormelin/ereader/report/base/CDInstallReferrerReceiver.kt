/*
 * Forwards every broadcast it receives, with context and intent unchanged, to
 * CDInstallReferrerReceiverManager, which checks it and then fans it out.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 广播接收器，接收从Google PlayStore返回的数据
 */
class CDInstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        CDInstallReferrerReceiverManager.handleBroadcastReceiver(context, intent)
    }
}
