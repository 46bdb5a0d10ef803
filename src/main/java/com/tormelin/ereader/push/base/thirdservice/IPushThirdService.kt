/*
 * The contract each third-party push provider implements: it returns a numeric type id, fetches a
 * device token by suspending, and has an app-start hook.
 */
package com.tormelin.ereader.push.base.thirdservice

import androidx.annotation.WorkerThread

interface IPushThirdService {

    companion object {
        const val PUSH_TYPE_UMENG = 1
        const val PUSH_TYPE_FIREBASE = 2
    }

    /**
     * 获取推送类型
     */
    fun getPushType():Int

    @WorkerThread
    suspend fun getDeviceToken():String

    fun umengPushOnAppStart()

}
