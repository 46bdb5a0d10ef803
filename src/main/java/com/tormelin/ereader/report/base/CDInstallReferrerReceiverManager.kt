/*
 * Relays install broadcasts in two steps. ReportBizManager.checkInstallReferrerBroadcast always
 * sees the intent first. Then every registered receiver gets it in registration order. Receivers
 * live for the whole process in one shared list.
 */
package com.tormelin.ereader.report.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object CDInstallReferrerReceiverManager {

    private val receivers = ArrayList<BroadcastReceiver>()

    /**
     * 处理安装广播
     * @param intent 广播消息体
     * @param context 上下文
     */
    fun handleBroadcastReceiver(context: Context, intent: Intent) {
        ReportBizManager.checkInstallReferrerBroadcast(intent)
        for (receiver in receivers) {
            receiver.onReceive(context, intent)
        }
    }

    /**
     * 注册广播接收者
     * @param receiver 广播接收者
     */
    fun registerBroadcastReceiver(receiver: BroadcastReceiver) {
        // The duplicate check uses equals, so registering the same receiver twice still leaves one
        // entry, and it is called once per broadcast.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver)
        }
    }
}
