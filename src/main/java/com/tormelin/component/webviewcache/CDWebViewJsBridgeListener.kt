/*
 * Gives the bridge one callback per page action, each with an empty or default body, so a subclass
 * overrides only the actions it supports and the rest are ignored. Payment, reading and list hooks
 * receive the request JSON next to separate typed values, while the show hooks take no arguments
 * at all.
 */
package com.tormelin.component.webviewcache

import org.json.JSONObject

/**
 *  描述：页面经 JS Bridge 发来的请求，由 CDJsInterface 分发到这里（主线程）。默认不处理。
 */
abstract class CDWebViewJsBridgeListener {

    /** 其余的 action；返回的数据作为 respData 回给页面，null 或空则不回包。 */
    open fun onReceiveJsBridgeRequest(methodName: String, jsRequestParamJson: JSONObject): Map<*, *>? = null

    open fun openWebView(jsRequestParamJson: JSONObject, url: String) {}

    open fun pay(
        jsRequestParamJson: JSONObject, money: String, itemId: String, hwItemId: String,
        paySource: String, payCustomData: String,
    ) {
    }

    open fun paySubs(
        jsRequestParamJson: JSONObject, itemId: String, shopItemId: String, money: String,
        hwItemId: String, couponId: String, paySource: String, payCustomData: String,
    ) {
    }

    open fun showVipTask() {}
    open fun showPointsCenter() {}
    open fun showRechargeCoin() {}
    open fun showRechargeSignCard() {}
    open fun showRechargeVipsCard() {}
    open fun showBookstore() {}
    open fun showBookshelf() {}

    open fun readBook(jsRequestParamJson: JSONObject, bookId: String, chapterIndex: Int, pageIndex: Int) {}

    open fun showBookList(
        jsRequestParamJson: JSONObject, channel: String, title: String, id: String, type: String,
        isVipArea: Boolean,
    ) {
    }

    open fun showBookDetail(jsRequestParamJson: JSONObject, bookId: String) {}
    open fun disableNativePullToRefresh() {}
    open fun enableNativePullToRefresh() {}
    open fun showVipPayView(jsRequestParamJson: JSONObject, selectIndex: Int) {}
    open fun showVipMembership() {}
    open fun closePage() {}
    /**
     * One of three hooks that return a value; it gives false unless overridden.
     */
    open fun nativeTitleBarVisible(visible: Boolean): Boolean = false
    open fun ndAction(jsRequestParamJson: JSONObject, ndActionStr: String) {}
    open fun firebaseDataReport(eventName: String, eventParams: Map<String, Any>) {}

    /** 返回 true 表示已处理，否则交给神策服务上报。 */
    open fun sensorsDataReport(eventName: String, eventParams: JSONObject): Boolean = false
}
