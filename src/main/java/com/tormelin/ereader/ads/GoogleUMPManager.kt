/*
 * Decides whether ads may be requested under Google's User Messaging Platform consent, gated by
 * the current user's server-side hasUmp flag. requestConsentUpdate fetches ConsentInformation
 * once, and gatherConsent refreshes it, shows the form if required, and answers through
 * OnConsentGatheringCompleteListener. Every path goes through computeCanRequestAds, and only
 * updateAdsAllowedState posts "googleUMPChanged" on LiveEventBus. If hasUmp is set and
 * gatherConsent runs before requestConsentUpdate, it reports false without contacting the SDK.
 */
package com.tormelin.ereader.ads

import android.app.Activity
import android.content.Context
import com.tormelin.ereader.core.business.user.UserManager
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * UMP 同意状态查询、表单收集、回调转换。
 */
object GoogleUMPManager {
    /**
     * Cached result of computeCanRequestAds. The UMP callbacks write it directly without posting
     * an event, so a following updateAdsAllowedState finds no change and stays silent.
     */
    var adsAllowed: Boolean = false

    /**
     * Once set, later requestConsentUpdate calls return immediately; nothing here resets it.
     */
    @JvmField
    var consentRequested: Boolean = false
    /**
     * Stays null until requestConsentUpdate runs, and gatherConsent treats null as uninitialised.
     */
    @JvmField
    var consentInformation: ConsentInformation? = null

    /**
     * error is non-null only when the consent update or the form failed.
     */
    fun interface OnConsentGatheringCompleteListener {
        fun onComplete(canLoadAd: Boolean, error: FormError?)
    }

    private fun onFormError(formError: FormError) {
        // 表单错误后按当前状态重新计算 adsAllowed。
        adsAllowed = computeCanRequestAds()
    }

    private fun refreshConsentInformation() {
        // 成功回调后基于 UMP 当前状态统一计算 adsAllowed。
        adsAllowed = computeCanRequestAds()
    }

    /**
     * Reports false regardless of current state, then re-syncs adsAllowed, which may post the
     * change event.
     */
    private fun onGatheringFailed(formError: FormError, listener: OnConsentGatheringCompleteListener) {
        formError.message
        listener.onComplete(false, formError)
        updateAdsAllowedState()
    }

    /**
     * Reports the current computed consent state, whether or not the form returned an error,
     * once the form callback ran and gathering finished.
     */
    private fun onGatheringSucceeded(formError: FormError?, listener: OnConsentGatheringCompleteListener) {
        formError?.toString()
        listener.onComplete(computeCanRequestAds(), formError)
        updateAdsAllowedState()
    }

    /**
     * The form callback fires whether or not a form was needed, and formError is null on success.
     */
    private fun showConsentFormIfRequired(activity: Activity, listener: OnConsentGatheringCompleteListener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            onGatheringSucceeded(formError, listener)
        }
    }

    /**
     * adsAllowed is set from the SDK's cached state before the asynchronous update, then
     * recomputed in whichever callback fires.
     */
    fun requestConsentUpdate(activity: Activity) {
        if (consentRequested) return
        consentRequested = true

        consentInformation = UserMessagingPlatform.getConsentInformation(activity.applicationContext)
        adsAllowed = computeCanRequestAds()
        consentInformation?.requestConsentInfoUpdate(
            activity,
            buildRequestParameters(activity),
            {
                refreshConsentInformation()
            },
            { formError ->
                onFormError(formError)
            },
        )
    }

    fun buildRequestParameters(context: Context): ConsentRequestParameters {
        return ConsentRequestParameters.Builder()
            .build()
    }

    /**
     * With hasUmp false this answers true synchronously. With hasUmp true and no
     * ConsentInformation it answers false. Otherwise the answer arrives asynchronously after the
     * update and the optional form.
     */
    fun gatherConsent(activity: Activity, listener: OnConsentGatheringCompleteListener) {
        val canRequestNowByUmp = computeCanRequestAds()

        if (canRequestNowByUmp) {
            // 已可请求广告时直接回调成功。
            listener.onComplete(true, null)
            updateAdsAllowedState()
            return
        }

        if (consentInformation == null) {
            // 仅在 canRequestAds=false 且未初始化 ConsentInformation 时走。
            // hasUmp=true => 等待 UMP（返回 false）；hasUmp=false => 放行（返回 true）。
            val hasUmp = UserManager.getUser()?.hasUmp ?: false
            listener.onComplete(!hasUmp, null)
            updateAdsAllowedState()
            return
        }

        consentInformation?.requestConsentInfoUpdate(
            activity,
            buildRequestParameters(activity),
            {
                showConsentFormIfRequired(activity, listener)
            },
            { formError ->
                onGatheringFailed(formError, listener)
            },
        )
    }

    fun isAdsAllowed(): Boolean {
        return adsAllowed
    }

    /**
     * With hasUmp false or no user this returns true. With hasUmp true it returns false while
     * consentInformation is null, else the SDK's answer.
     */
    fun computeCanRequestAds(): Boolean {
        // 服务端未开启 hasUmp 时直接允许；开启时以 SDK 的 canRequestAds() 为准。
        val hasUmp = UserManager.getUser()?.hasUmp ?: false
        val canRequestAdsBySdk = if (hasUmp) {
            consentInformation?.canRequestAds() == true
        } else {
            true
        }
        consentInformation?.canRequestAds()

        return canRequestAdsBySdk
    }

    /**
     * The event carries Unit, so listeners must read isAdsAllowed for the new value.
     */
    fun updateAdsAllowedState() {
        // 按当前 UMP 状态重算 adsAllowed，变化时发送 googleUMPChanged 事件。
        val canRequestAds = computeCanRequestAds()
        if (adsAllowed != canRequestAds) {
            adsAllowed = canRequestAds
            LiveEventBus.get<Any>("googleUMPChanged").post(Unit)
        }
    }
}
