package com.tormelin.ereader.util

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.Global
import com.tormelin.ereader.web.CDWebViewActivity
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The app's answer to the customer-service screens (installed at start): a link opens through
 * NdActionUtil on the screen in front, Help opens the help centre, and the unread count goes to the
 * main screen's me tab (bus event [EVENT_UNREAD_COUNT]).
 */
object AppCustomServiceListener : CDCustomService.OnCustomServiceListener {
    /**
     * Observers of the unread count must subscribe with this same key.
     */
    const val EVENT_UNREAD_COUNT = "customServiceUnreadCount"

    override fun onLinkClick(link: String) {
        // With no resumed activity, openAction gets null and opens nothing.
        NdActionUtil.openAction(Global.getResumedActivity(), link)
    }

    override fun openHelpView() {
        // With no resumed activity, no help page opens.
        Global.getResumedActivity()?.let { CDWebViewActivity.startFromContext(it, AppBizUtils.getUserHelpCenterUrl2()) }
    }

    // The message list opens the chat itself.
    override fun onContactServiceBtnClick() {
    }

    override fun onUnreadMessage(count: Int) {
        // The count is posted as given, zero included.
        LiveEventBus.get<Int>(EVENT_UNREAD_COUNT).post(count)
    }
}
