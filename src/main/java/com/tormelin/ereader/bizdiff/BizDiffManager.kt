package com.tormelin.ereader.bizdiff

import android.app.Application
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.push.base.PushManager

/**
 * What differs between the builds at start: the abroad build takes Firebase push, the domestic
 * one Umeng (PushManager's types 2 and 1).
 */
object BizDiffManager {
    fun init(app: Application) {
        PushManager.initPushService(if (CDConfigs.isAbroad()) 2 else 1)
    }
}
