/*
 * Decodes a recharge-offer payload from JSON and shows the matching recharge dialog fragment over
 * MainActivity. The type string picks both the model class and the fragment, and any type other
 * than "1", "2", "3" or "8" does nothing. Parsing runs on whatever dispatcher the caller uses.
 * Only the display switches to Dispatchers.Main, and only after the activity is confirmed alive
 * and willing to show a recharge popup.
 */
package com.tormelin.ereader.util

import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.MainPopupRechargeCoinItem
import com.tormelin.ereader.model.MainPopupRechargeCoinsBundle
import com.tormelin.ereader.model.MainPopupRechargeSVIP
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.fragment.MainPopupRechargeCoinItemFragment
import com.tormelin.ereader.ui.fragment.MainPopupRechargeCoinsBundleFragment
import com.tormelin.ereader.ui.fragment.MainPopupRechargeSVIPFragment
import com.tormelin.ereader.ui.fragment.MainPopupRechargeVIPFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The function returns without showing anything when parsing yields null, the activity is not
 * alive, or it is not a MainActivity.
 */
suspend fun showMainPopupRecharge(
    params: LocalNdActionExtraParams?,
    type: String,
    dataStr: String,
    activity: FragmentActivity
) {
    // A null params object or a null from field both fall back to "0", and that value is passed to
    // every fragment's newInstance.
    val from = params?.from ?: "0"
    when(type) {
        "1" -> {
            // A null parse result returns before any thread switch, so malformed data never shows
            // a dialog.
            val bean = GsonUtil.fromJson2(dataStr, MainPopupRechargeCoinItem::class.java) ?: return
            withContext(Dispatchers.Main) {
                // The activity may have finished during parsing or while waiting for the main
                // thread, so its state is checked just before showing.
                if (!AppUtil.isActivityAlive(activity)) return@withContext
                // Either canShowRechargePopup or canShowRechargePopupLater returning true is
                // enough to show the dialog, and any other host activity type is skipped.
                if (activity is MainActivity && (activity.canShowRechargePopup() || activity.canShowRechargePopupLater())) {
                    MainPopupRechargeCoinItemFragment.newInstance(bean, from)
                        .show(activity.supportFragmentManager, "mainPopupRechargeCoinItemFragment")
                }
            }
        }
        "2" -> {
            val bean = GsonUtil.fromJson2(dataStr, MainPopupRechargeCoinsBundle::class.java) ?: return
            withContext(Dispatchers.Main) {
                if (!AppUtil.isActivityAlive(activity)) return@withContext
                if (activity is MainActivity && (activity.canShowRechargePopup() || activity.canShowRechargePopupLater())) {
                    MainPopupRechargeCoinsBundleFragment.newInstance(bean, from)
                        .show(
                            activity.supportFragmentManager,
                            "mainPopupRechargeCoinsBundleFragment"
                        )
                }
            }
        }
        "3" -> {
            val bean = GsonUtil.fromJson2(dataStr, MainPopupRechargeSVIP::class.java) ?: return
            withContext(Dispatchers.Main) {
                if (!AppUtil.isActivityAlive(activity)) return@withContext
                if (activity is MainActivity && (activity.canShowRechargePopup() || activity.canShowRechargePopupLater())) {
                    MainPopupRechargeSVIPFragment.newInstance(bean, from)
                        .show(
                            activity.supportFragmentManager,
                            "mainPopupRechargeSVIPFragment"
                        )
                }
            }
        }
        "8" -> {
            // Type "8" decodes the same MainPopupRechargeSVIP model as type "3" but shows it in
            // MainPopupRechargeVIPFragment instead.
            val bean = GsonUtil.fromJson2(dataStr, MainPopupRechargeSVIP::class.java) ?: return
            withContext(Dispatchers.Main) {
                if (!AppUtil.isActivityAlive(activity)) return@withContext
                if (activity is MainActivity && (activity.canShowRechargePopup() || activity.canShowRechargePopupLater())) {
                    MainPopupRechargeVIPFragment.newInstance(bean, from)
                        .show(
                            activity.supportFragmentManager, "mainPopupRechargeVIPFragment"
                        )
                }
            }
        }
    }

}
