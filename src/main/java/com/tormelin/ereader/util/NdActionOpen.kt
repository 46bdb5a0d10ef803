package com.tormelin.ereader.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.DailyCoinsBundleActivity
import com.tormelin.ereader.ui.activity.DailyCoinsBundleBActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.web.CDWebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * NdActionUtil's dispatch: opens the screen an "ndaction:" link names. It stands beside NdActionUtil
 * (whose parseAction the models use) until the screens it opens are in the build.
 * An http(s) link opens in the web view (for a result when params carry a request code).
 * Returns the action when a screen was opened, null when the link is none this takes.
 */
fun NdActionUtil.openAction(activity: Activity?, action: String?, params: LocalNdActionExtraParams? = null): NDAction? {
    // Without an activity, nothing opens and the result is null.
    activity ?: return null
    // The scheme test is case-sensitive. Every other link goes on to parseAction.
    if (action != null && (action.startsWith("http://") || action.startsWith("https://"))) {
        // -1 stands for no request code; the page then opens without waiting for a result.
        val requestCode = params?.activityRequestCode ?: -1
        if (requestCode != -1) CDWebViewActivity.startForResult(activity, action, requestCode)
        else CDWebViewActivity.startFromContext(activity, action)
        // A web link has no action name. The returned action carries "" as its name, the whole URL
        // as its parameter string, and no parsed parameters.
        return NDAction("", action, HashMap())
    }
    // Anything that is not an "ndaction:" link ends here with null.
    val nd = parseAction(action) ?: return null
    val p = nd.parsedActionParamsMap
    // An absent sendid becomes "", so every screen gets a string.
    val sendId = p["sendid"].orEmpty()
    // A required key (bookid, or id for a book list) that is absent returns null before any screen
    // starts. Number keys that are missing or not numbers become 0, a missing channel becomes "0",
    // and needfreeze counts as set unless it is exactly "0".
    when (nd.actionName) {
        "readonline" -> ReadBookActivity.start(
            activity,
            ReadIntentionData(p["bookid"] ?: return null, p["bookname"].orEmpty(), p["chapterindex"]?.toIntOrNull() ?: 0, p["pageindex"]?.toIntOrNull() ?: 0),
            params?.from ?: "ndaction", action.orEmpty()
        )
        "tobookdetail" -> BookDetailActivity.start(activity, p["bookid"] ?: return null, sendId = sendId)
        "tobooklist" -> BookListActivity.start(
            activity, p["title"].orEmpty(), p["id"] ?: return null, p["type"].orEmpty(), p["channel"] ?: "0",
            sendId = sendId, schemeId = p["schemeid"]?.toIntOrNull() ?: 0, channelId = p["channelid"]?.toIntOrNull() ?: 0
        )
        "readmsg", "talktoxiaoan" -> CDCustomService.showConversationView(activity)
        // A rewarded ad; its target (whose task it serves) comes with the action, else from the caller's customizeId.
        "watchrewardad" -> AdManager.watchRewardAd(activity, p, (params ?: LocalNdActionExtraParams()).copy(
            watchRewardAdTarget = p["target"] ?: params?.customizeId.orEmpty(), watchRewardAdNeedFreeze = p["needfreeze"] != "0"
        ))
        "recharge" -> PayBizManager.startRecharge(activity)
        // the daily coins bundle: coin shop B's users get its B screen, as startRecharge picks the shops
        "dailycoinsbundle" -> if (UserManager.getUser()?.isCoinShopBUser == true) DailyCoinsBundleBActivity.start(
            activity, params?.from ?: "ndaction", p["bookid"] ?: params?.bookId.orEmpty(), sendId, params?.rechargeTarget ?: -1
        ) else DailyCoinsBundleActivity.launch(activity, sendId, params?.rechargeTarget ?: -1)
        // the main screen's recharge popup: its type and the popup's data (JSON) come with the action
        "rechargepopup" -> (activity as? FragmentActivity ?: return null).lifecycleScope.launch(Dispatchers.IO) {
            // Only a FragmentActivity can show the popup; any other activity gets null. The popup
            // work runs on IO in that activity's lifecycleScope, so it is cancelled if the
            // activity is destroyed first.
            showMainPopupRecharge(params, p["type"].orEmpty(), p["data"].orEmpty(), activity)
        }
        else -> return null
    }
    // The action is returned once a screen has been started. For "rechargepopup", the popup may
    // still be loading at this point.
    return nd
}
