package com.quarilin.ads.consentmanagement.base

import android.app.Activity
import android.content.Context

/**
 *  Internal interface for the presenting CMP forms to the user
 */
internal interface CmpPresenter {

    /**
     * Present the consent form in case it is required.
     *
     * @param activity Activity reference to present the form on top of it
     */
    suspend fun presentIfRequired(activity: Activity): CmpPresentationResult

    /**
     * Reset consent.
     *
     * @param context Context used for the reset
     */
    fun reset(context: Context)

    /**
     * Takes null as well as parameters; suspending, so call it from a coroutine.
     */
    suspend fun setDebugParameters(parameters: CmpDebugParameters?)
}
