/*
 * Turns requests from a CDWebView's JavaScript bridge into native actions: opening screens,
 * starting payments, preloading and unloading ads, Facebook authorization, analytics events, and
 * price conversion results returned to the page. Requests that arrive by name go through
 * onReceiveJsBridgeRequest to private handlers, while the other bridge callbacks are overrides of
 * CDWebViewJsBridgeListener. The activity, the web view, the host listener and a coroutine scope
 * are shared fields. destroy cancels the scope and clears all of them, so handlers called
 * afterwards either return early or pass a null activity on.
 */
package com.tormelin.ereader.web

import androidx.fragment.app.FragmentActivity
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.component.webviewcache.CDWebViewJsBridgeListener
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.login.facebook.FacebookLoginManager
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.pay.RechargeShopActivity
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.VipTaskActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CDBizJsBridgeHandler(
    mActivity: FragmentActivity?,
    mWebView: CDWebView?,
    mBizListener: OnBizListener?
) : CDWebViewJsBridgeListener() {
    /**
     * The constructor values are copied into mutable fields so that destroy can drop this
     * handler's references to the activity, web view and listener.
     */
    private var mActivity: FragmentActivity? = mActivity
    private var mWebView: CDWebView? = mWebView
    private var mBizListener: OnBizListener? = mBizListener

    /**
     * Only readBook uses this scope. It is nullable so that after destroy, scope?.launch starts
     * nothing, and the scope is never recreated, so the handler should not be reused.
     */
    private var scope: CoroutineScope? = CoroutineUtil.ioCoroutineScope("CDBizJsBridgeHandlerCoroutineIO")

    fun destroy() {
        // The scope is cancelled before the fields are cleared, so a pending readBook coroutine
        // stops instead of running with a null activity.
        scope?.cancel()
        scope = null
        mActivity = null
        mWebView = null
        mBizListener = null
    }

    /**
     * 1. 将 面值 转换为 具体的价格
     * 2. 将 折扣率 转换为 具体的价格
     */
    private fun convertItemPrices(jsRequestParamJson: JSONObject): HashMap<String, Any> {
        // The page gets an empty map unless "itemids" is a non-empty array, including when the
        // whole request fails to parse.
        val hashMap = HashMap<String, Any>()

        try {
            // getJSONArray throws when the key is missing or is not an array, and the outer catch
            // then returns the empty map.
            val originItemIds = jsRequestParamJson.getJSONArray("itemids")
            val length = originItemIds.length()
            if (length > 0) {
                for (index in 0..length) {
                    // The per-item try means a malformed entry is skipped and the remaining
                    // entries are still processed.
                    try {
                        val itemObj = originItemIds.getJSONObject(index)

                        val itemId = itemObj.optString("itemid")
                        if (itemId.isNullOrBlank()) {
                            continue
                        }
                        // A missing or non-numeric rate defaults to -1.0, so the item is left
                        // unchanged but still returned. For example, {"itemid":"a","rate":0.8}
                        // gains price and ratePrice, while {"itemid":"b"} passes through as it is.
                        val rate = itemObj.optDouble("rate", -1.0)
                        if (rate <= 0) {
                            continue
                        }

                        // Both values come from formatPrice with the local pay code. Only the
                        // second call is given the rate, so price is the value without the rate
                        // and ratePrice is the value with it.
                        val price = PayBizManager.formatPrice(itemId, "", code = PayBizManager.PAY_CODE_LOCAL)
                        val ratePrice = PayBizManager.formatPrice(itemId, "", rate.toFloat(), PayBizManager.PAY_CODE_LOCAL)
                        // put changes the item inside originItemIds, so the serialized array below
                        // carries the added fields.
                        itemObj.put("ratePrice", ratePrice)
                        itemObj.put("price", price)
                    } catch (_: Exception) {
                    }
                }

                if (originItemIds.length() > 0) {
                    // The array is re-parsed through its string form so the map holds a Gson
                    // JsonArray. If parsing fails, an empty JsonArray is still stored under
                    // "itemids".
                    val items: JsonArray = try {
                        Gson().fromJson(originItemIds.toString(), JsonArray::class.java)
                    } catch (_: Exception) {
                        JsonArray()
                    }
                    hashMap["itemids"] = items
                }
            }
        } catch (_: Exception) {
        }

        return hashMap
    }

    override fun onReceiveJsBridgeRequest(
        methodName: String, jsRequestParamJson: JSONObject,
    ): HashMap<String, Any>? {

        // Only price_convertFromItemId returns data. Every other name, whether handled here or
        // not, falls through to return null.
        when (methodName) {
            "ad_preloadBySceneId" -> {
                handleAdPreload(jsRequestParamJson)
            }

            "ad_unloadById" -> {
                handleAdUnload(jsRequestParamJson)
            }

            "price_convertFromItemId" -> {
                return convertItemPrices(jsRequestParamJson)
            }

            "facebookAuthorize" -> {
                facebookAuthorize(jsRequestParamJson)
            }
        }

        return null
    }

    private fun facebookAuthorize(jsRequestParamJson: JSONObject) {
        // The activity must exist when the request arrives. The web view is read later, inside the
        // callback, so a destroy between the request and the login result means no reply is sent.
        val activity = mActivity ?: return
        FacebookLoginManager.authorize(activity, object : FacebookLoginManager.OnFacebookLoginListener{
            override fun onSuccess(userId: String, token: String) {
                if (userId.isBlank() || token.isBlank()) {
                    return
                }

                val webView = mWebView
                if (webView == null || activity.isFinishing || activity.isDestroyed || activity.isChangingConfigurations) {
                    return
                }

                // The request's jsfunctionname names the page function that is called with userId
                // and token as its arguments.
                val jsFunctionName = jsRequestParamJson.optString("jsfunctionname")
                if (jsFunctionName.isNullOrBlank()) {
                    return
                }

                // 收到数据回包时，需要判断下 webView 是否存在，以及适合销毁
                webView.runJavaScript(
                    jsFunctionName,
                    userId,
                    token
                )
            }

            // Failure sends nothing to the page, just like blank credentials or a missing function
            // name, so the page gets no reply in those cases.
            override fun onFailure() {

            }
        })
    }


    /**
     * preloadBySceneId 参数格式为
     * {
     * "sceneId":"int",
     * }
     */
    private fun handleAdPreload(jsRequestParamJson: JSONObject) {
        // runCatching swallows any exception, and the return inside it exits handleAdPreload.
        // optInt yields 0 for a missing or non-numeric sceneId, so 0 means no preload.
        runCatching {
            val sceneId = jsRequestParamJson.optInt("sceneId")
            if (sceneId == 0) {
                return
            }

            mBizListener?.preloadAd(sceneId)
        }
    }

    /**
     * unloadById 参数格式为
     * {
     * "adId":"string",
     * }
     */
    private fun handleAdUnload(jsRequestParamJson: JSONObject) {
        // A missing or blank adId is ignored, and nothing is unloaded.
        val adId = jsRequestParamJson.optString("adId")
        if (adId.isNullOrBlank()) {
            return
        }
        mBizListener?.unloadAd(adId)
    }

    override fun openWebView(
        jsRequestParamJson: JSONObject,
        url: String,
    ) {
        // After destroy, mActivity is null and is passed on unchanged.
        CDWebViewActivity.startFromContext(mActivity, url)
    }

    override fun pay(
        jsRequestParamJson: JSONObject,
        money: String,
        itemId: String,
        hwItemId: String,
        paySource: String,
        payCustomData: String,
    ) {
        // Blank money opens the general recharge flow. Otherwise a one-off purchase is built with
        // "" and "0" in the positions where paySubs passes shopItemId and couponId.
        if (money.isBlank()) {
            PayBizManager.startRecharge(mActivity)
        } else {
            PayBizManager.pay(
                mActivity,
                PayRequestItem(
                    0,
                    itemId,
                    "",
                    money,
                    hwItemId,
                    "0",
                    paySource,
                    payCustomData
                )
            )
        }
    }

    override fun paySubs(
        jsRequestParamJson: JSONObject,
        itemId: String,
        shopItemId: String,
        money: String,
        hwItemId: String,
        couponId: String,
        paySource: String,
        payCustomData: String,
    ) {

        // Unlike pay, this has no blank-money check and always builds a purchase request.
        PayBizManager.pay(
            mActivity,
            PayRequestItem(
                0,
                itemId,
                shopItemId,
                money,
                hwItemId,
                couponId,
                paySource,
                payCustomData
            )
        )

    }

    override fun showVipTask() {
        VipTaskActivity.start(mActivity)
    }

    override fun showPointsCenter() {
        CDWebViewActivity.startFromContext(mActivity, AppBizUtils.getWelfareCenterUrlWithBack())
    }

    override fun showRechargeCoin() {
        PayBizManager.startRecharge(mActivity)
    }

    override fun showRechargeSignCard() {
        // The coin, sign-card and VIP-card entry points all open the same recharge flow.
        PayBizManager.startRecharge(mActivity)
    }

    override fun showRechargeVipsCard() {
        PayBizManager.startRecharge(mActivity)
    }

    override fun showBookstore() {
        // Opens the main screen and finishes the current activity, unless the current activity is
        // MainActivity itself, so the web page screen is closed behind it.
        mActivity?.apply {
            MainActivity.start(this)
            if (this !is MainActivity) {
                finish()
            }
        }
    }

    override fun showBookshelf() {
        mActivity?.apply {
            MainActivity.startBookshelf(this)
            if (this !is MainActivity) {
                finish()
            }
        }
    }

    override fun readBook(jsRequestParamJson: JSONObject, bookId: String, chapterIndex: Int, pageIndex: Int) {
        // The database read runs on the IO scope, and the activity is started on the main thread.
        scope?.launch {
            val lastReadRecord = ReadBookDataManager.getReadRecordFromDB(bookId)
            // The saved record is read even when it is not used. For example, chapterIndex 3 with
            // pageIndex 2 opens exactly there. chapterIndex -1 with a saved record resumes at the
            // saved chapter and page, and -1 with no record starts at chapter 0, page 0.
            val readIntentionData = if (chapterIndex > -1) {
                ReadIntentionData(bookId, bookName = "", chapterIndex = chapterIndex, chapterPageIndex = pageIndex)
            } else {
                if (lastReadRecord != null) {
                    ReadIntentionData(
                        bookId,
                        bookName = lastReadRecord.bookName,
                        chapterIndex = lastReadRecord.chapterIndex,
                        chapterPageIndex = lastReadRecord.chapterPageIndex
                    )
                } else {
                    ReadIntentionData(bookId, bookName = "", chapterIndex = 0, chapterPageIndex = 0)
                }
            }

            withContext(Dispatchers.Main) {
                ReadBookActivity.start(
                    mActivity,
                    readIntentionData,
                    "WebView",
                    "从WebView中请求打开书，bookId: " + bookId + " , chapterIndex: " + chapterIndex  + " , pageIndex: " + pageIndex
                )
            }
        }
    }

    override fun showBookList(
        jsRequestParamJson: JSONObject,
        channel: String,
        title: String,
        id: String,
        type: String,
        isVipArea: Boolean,
    ) {
        BookListActivity.start(mActivity, title, id, type, channel, isVipArea)
    }

    override fun showBookDetail(jsRequestParamJson: JSONObject, bookId: String) {
        BookDetailActivity.start(mActivity, bookId)
    }

    override fun disableNativePullToRefresh() {
        mBizListener?.setPullToRefresh(false)
    }

    override fun enableNativePullToRefresh() {
        mBizListener?.setPullToRefresh(true)
    }

    override fun showVipPayView(jsRequestParamJson: JSONObject, selectIndex: Int) {
        val user = UserManager.getUser()
        // Users with either coin-shop flag go to the recharge shop, and selectIndex is ignored for
        // them. Everyone else gets the VIP purchase dialog with selectIndex passed to it.
        if (user != null && (user.isCoinShopUser || user.isCoinShopBUser)) {
            RechargeShopActivity.start(mActivity)
            return
        }

        val activity = mActivity ?: return
        activity.apply {
            val vipsBuyDialogFragment = VipsBuyDialogFragment.newInstance(selectIndex)
            vipsBuyDialogFragment.show(supportFragmentManager, "vipsBuyDialogFragment")
        }
    }

    override fun showVipMembership() {
        VipsMembershipActivity.startVipsMembershipActivity(mActivity)
    }

    override fun closePage() {
        mBizListener?.closePage2()
    }

    override fun nativeTitleBarVisible(visible: Boolean): Boolean {
        // Returns false when there is no listener, including after destroy.
        return mBizListener?.titleBarVisible(visible) ?: false
    }

    override fun ndAction(jsRequestParamJson: JSONObject, ndActionStr:String) {
        val activity = mActivity ?: return
        // Tags the action as coming from h5, with a reward-ad source, before NdActionUtil handles
        // it.
        val param = LocalNdActionExtraParams(
            from = "h5",
            watchRewardAdFrom = "H5RewardAd",
        )
        NdActionUtil.openAction(activity, ndActionStr, param)
    }

    override fun firebaseDataReport(eventName: String, eventParams: Map<String, Any>) {
        // eventName is a non-null String, so this only filters out blank names.
        if (eventName.isNullOrBlank()) {
            return
        }

        val stringMap = hashMapOf<String, String>()
        // Values are flattened to strings with toString. An entry whose conversion throws is
        // dropped, and the rest are still reported.
        eventParams.forEach { (key, value) ->
            try {
                stringMap[key] = value.toString()
            } catch (_: Exception) {
            }
        }

        ReportManager.reportEvent(eventName, stringMap, 4)
    }

    companion object


    /**
     * The hosting screen implements these callbacks for title bar, page closing, pull-to-refresh
     * and ad effects that the handler cannot perform itself.
     */
    interface OnBizListener {

        fun titleBarVisible(visible: Boolean): Boolean

        fun closePage2()

        fun setPullToRefresh(enable: Boolean)

        fun preloadAd(sceneId: Int)
        fun unloadAd(adUnitId: String)
    }
}
