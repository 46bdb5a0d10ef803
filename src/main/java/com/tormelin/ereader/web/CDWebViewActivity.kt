/*
 * Shows a web page in a full-screen CDWebView with a toolbar, a loading overlay and a JavaScript
 * bridge, and passes native events back to the page. doOnCreated reads the URL and flags from the
 * launching Intent, applies the server cache settings and appends common parameters to the URL. It
 * then wires the bridge listener, the two WebView clients and the event-bus observers, and loads
 * the page while the WebView stays hidden until onPageFinished shows it or the error state.
 * mLoadFailed, set by onReceivedError, and mResumed, toggled in onResume and onPause, are shared
 * between the lifecycle callbacks and the WebViewClient. A page's file chooser launches an image
 * picker with request code 12, which onActivityResult answers, and finish hands recharge extras
 * back when the page was started for a result.
 */
package com.tormelin.ereader.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsCompat

import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.ads.AdManager
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.util.PhotoUriUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.AppBizUtils
import com.google.android.gms.ads.MobileAds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import java.io.File

import permissions.dispatcher.PermissionUtils

class CDWebViewActivity : BaseBizActivity(), View.OnClickListener {
    private lateinit var mCommonToolbarRootView: View
    private lateinit var mRootView: View
    private lateinit var mBackView: ImageView
    private lateinit var mTitleView: TextView
    private lateinit var mCloseView: TextView
    private lateinit var mWebView: CDWebView
    /**
     * Created in doOnCreated and destroyed in onDestroy.
     */
    private var mBridgeHandler: CDBizJsBridgeHandler? = null

    private lateinit var mLoadingContainer: View
    private lateinit var mLoadingProgressBar: ProgressBar
    private lateinit var mLoadingErrorView: ImageView
    private lateinit var mLoadingStatusTextView: TextView

    /**
     * Only onReceivedError sets this, and nothing resets it, so after any reported error every
     * later onPageFinished shows the error state.
     */
    private var mLoadFailed = false
    private var mSSLErrorHandled = false
    /**
     * Lets onPageFinished notify visibility only while the activity is in the foreground, since a
     * load can finish after onPause.
     */
    private var mResumed = false
    /**
     * Starts as the Intent's url extra and is then replaced by the result of
     * appendCommonUrlParams; that result is what loads and what error events report.
     */
    private var mUrl: String = ""

    /**
     * Holds the WebView's chooser callback from onShowFileChooser until onActivityResult answers
     * it; it is nulled after each answer so it is never invoked twice.
     */
    private var mFileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * True only when launched through startForResult; finish checks it to decide whether to set
     * RESULT_OK.
     */
    private var mNeedResult: Boolean = false
    private var rechargeExtParam: String = ""

    /**
     * Neither launcher in the companion puts rechargeTarget or rechargeExtParam, so when started
     * through them these keep -1 and an empty string, and finish returns those values.
     */
    private var rechargeTarget: Int = -1
    /**
     * Keeps the last scene id the page passed to preloadAd.
     */
    private var adSceneId = -1

    /**
     * Used when the page asks for the title bar; after stopping immersive mode the common system
     * bar styling is reapplied.
     */
    private fun exitImmersiveModeInternal() {
        mSystemBar.stopImmersiveMode()
        setupCommonSystemBar()
    }

    /**
     * Also called by initSystemBar, so the activity starts immersive until the page calls
     * titleBarVisible(true).
     */
    private fun enterImmersiveModeInternal() {
        mSystemBar.startImmersiveMode()
        mSystemBar.setStatusBarTextColorDark(true)
    }

    private val mWebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            // A null title clears the toolbar text instead of leaving the previous page's title.
            mTitleView.text = title ?: ""
        }

        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning true tells the WebView the app will answer this callback itself, which
            // happens in onActivityResult.
            mFileChooserCallback = filePathCallback
            pickImageAfterPermission()
            return true
        }
    }

    /**
     * Request code 12 must match the check in onActivityResult. If no activity can handle
     * ACTION_PICK, the exception is printed and no picker opens.
     */
    private fun openImagePicker() {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, 12)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the picker directly; the permission path in onRequestPermissionsResult for code 2 also
     * ends in openImagePicker.
     */
    private fun pickImageAfterPermission() {
        openImagePicker()
    }

    private val mWebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Reveals the page or the error state depending on mLoadFailed.
            updateLoadingState()
            if (mResumed) {
                mWebView.notifyVisible(true)
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?, request: WebResourceRequest?
        ): Boolean {
            // The request-based overload keeps the default behaviour.
            return super.shouldOverrideUrlLoading(view, request)
        }

        // The string overload loads every URL in this same WebView and returns true, so navigation
        // stays inside this activity; the JSHookAop call is paired with loadUrl as in doOnCreated.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            JSHookAop.loadUrl(view, url)
            view?.loadUrl(url)
            return true
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // A dialog cannot be shown on a finishing or destroyed activity, so the callback
            // returns early.
            if (isFinishing || isDestroyed) {
                return
            }
            mSSLErrorHandled = true
            // The positive button, the negative button and the cancel listener each answer the
            // handler, so every way of closing the dialog resolves the request.
            val builder = AlertDialog.Builder(
                this@CDWebViewActivity,
                R.style.AlertDialogTheme
            )
            builder.setMessage(R.string.web_view_ssl_error)
            builder.setPositiveButton(R.string.continue_text) { di, i ->
                handler?.proceed()  // 继续进入
                // The click is reported to analytics after the handler is answered.
                SensorsDataAutoTrackHelper.trackDialog(di, i)
            }
            builder.setNegativeButton(R.string.cancel) { di, i ->
                handler?.cancel()  // 取消本次操作
                SensorsDataAutoTrackHelper.trackDialog(di, i)
            }
            builder.setOnCancelListener {
                handler?.cancel()
            }
            val dialog = builder.create()
            dialog.show()
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            // Marks the failure so the following onPageFinished keeps the WebView hidden and shows
            // the error view.
            mLoadFailed = true
            // The business URL goes in as a separate property as well as in the event text.
            val values = HashMap<String, String>()
            values["bizUrl"] = mUrl
            SensorsDataHelper.trackEvent(
                "WebViewError",
                "errorCode: $errorCode\ndescription: $description\nfailingUrl: $failingUrl\nmUrl: $mUrl",
                "",
                "",
                "",
                values
            )
        }
    }

    companion object {
        /**
         * Returns silently for a null context or a null or empty URL; no needResult flag is set,
         * so finish sets no result.
         */
        fun startFromContext(context: Context?, url: String?, sendId: String = "") {
            if (context == null || url == null || url.isEmpty()) {
                return
            }
            context.startActivity(Intent(context, CDWebViewActivity::class.java).apply {
                this.putExtra("url", url)
                this.putExtra("sendId", sendId)
            })
        }

        /**
         * Same guard as startFromContext; needResult makes finish return RESULT_OK with the
         * recharge extras to the caller's requestCode.
         */
        fun startForResult(activity: Activity?, url: String?, requestCode: Int, sendId: String = "") {
            if (activity == null || url == null || url.isEmpty()) {
                return
            }
            activity.startActivityForResult(Intent(activity, CDWebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("needResult", true)
                putExtra("sendId", sendId)
            }, requestCode)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        // Menu key events, both down and up, are consumed so they do nothing on this page.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Views are looked up first because the inset listener, click listeners and bridge use them,
     * and the clients, bridge and observers are all attached before loadUrl so the first load's
     * callbacks reach them.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        mRootView = findViewById(R.id.rootView)
        mCommonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        mBackView = findViewById(R.id.backBtn)
        mTitleView = findViewById(R.id.titleView)
        mCloseView = findViewById(R.id.closeBtn)

        mLoadingContainer = findViewById(R.id.loadingContainer)
        mWebView = findViewById(R.id.cdWebView)
        mLoadingStatusTextView = findViewById(R.id.loadingStatusTextView)
        mLoadingProgressBar = findViewById(R.id.loadingProgressBar)
        mLoadingErrorView = findViewById(R.id.loadingErrorView)

        mRootView.doOnApplyWindowInsets { windowInsetsCompat: WindowInsetsCompat, padding: InitialPadding, margin: InitialMargin -> // 带上底部安全距离
            mRootView.setPadding(
                mRootView.paddingLeft,
                mRootView.paddingTop,
                mRootView.paddingRight,
                windowInsetsCompat.getBottomSafeInsets().bottom
            )
            // 顶部工具层补偿状态栏整体高度
            mCommonToolbarRootView.setPadding(
                mCommonToolbarRootView.paddingLeft,
                windowInsetsCompat.getTopSafeInsets().top,
                mCommonToolbarRootView.paddingRight,
                mCommonToolbarRootView.paddingBottom
            )
        }

        mBackView.setOnClickListener(this)
        mCloseView.setOnClickListener(this)

        window.setFormat(PixelFormat.TRANSLUCENT)
        // Missing extras fall back to an empty URL, false, -1 and an empty string.
        mUrl = intent?.getStringExtra("url") ?: ""
        mNeedResult = intent?.getBooleanExtra("needResult", false) ?: false
        rechargeTarget = intent?.getIntExtra("rechargeTarget", -1) ?: -1
        rechargeExtParam = intent?.getStringExtra("rechargeExtParam") ?: ""

        // 开关开启WebView自定义缓存
        val webViewCacheConfig = ServerConfigManager.serverConfig.webViewCache
        // The cache settings must be applied before the first loadUrl to affect it.
        if (webViewCacheConfig.enable) {
            mWebView.setEnableCustomCache(true)
            mWebView.setCacheSize(webViewCacheConfig.cacheSize)
            mWebView.setCacheBlackList(webViewCacheConfig.blackList)
        }

        mUrl = AppBizUtils.appendCommonUrlParams(mUrl)

        val jsBridgeListener = object : CDBizJsBridgeHandler.OnBizListener {

            override fun setPullToRefresh(enable: Boolean) {

            }

            // Preloading uses the application instance instead of this activity.
            override fun preloadAd(sceneId: Int) {
                adSceneId = sceneId
                AdManager.preloadAdsForPlace(CDApplication.instance, sceneId)
            }

            override fun unloadAd(adId: String) {
                AdManager.clearPreloadedRewardedAd(adId)
            }

            // Showing the bar leaves immersive mode and makes the toolbar VISIBLE; hiding it
            // enters immersive mode and sets GONE, so the page takes the freed space. It always
            // returns true.
            override fun titleBarVisible(visible: Boolean): Boolean {
                if (visible) {
                    exitImmersiveModeInternal()
                } else {
                    enterImmersiveModeInternal()
                }
                mCommonToolbarRootView.visibility = if (visible) View.VISIBLE else View.GONE

                return true
            }

            override fun closePage2() {
                // Goes through the overridden finish, so the result extras are still delivered.
                finish()
            }
        }

        mBridgeHandler = CDBizJsBridgeHandler(this, mWebView, jsBridgeListener)
        // Kept hidden while the loading container shows, until updateLoadingState reveals it.
        mWebView.visibility = View.INVISIBLE
        mWebView.setCdJsBridgeListener(mBridgeHandler)
        mWebView.setWebViewClient(mWebViewClient)
        mWebView.setWebChromeClient(mWebChromeClient)
        // Registers the WebView with the Mobile Ads SDK so ads shown inside the page can use it.
        MobileAds.registerWebView(mWebView)
        // Each observer is bound to this activity's lifecycle through observe(this).
        registerLiveEventObservers()

        JSHookAop.loadUrl(mWebView, mUrl)
        mWebView.loadUrl(mUrl)
    }

    override fun finish() {
        if (mNeedResult) {
            val data = Intent()
            data.putExtra("rechargeTarget", rechargeTarget)
            data.putExtra("rechargeExtParam", rechargeExtParam)
            // setResult has to come before super.finish, or the result would not reach the caller.
            setResult(Activity.RESULT_OK, data)
        }

        super.finish()
    }

    /**
     * Each event becomes a runJavaScript call with a numeric status; for example rechargeSuccess
     * sends rechargeCallback with 1, while rechargeFailed and rechargeCancel both send 0, so the
     * page cannot tell failure from cancel.
     */
    private fun registerLiveEventObservers() {
        LiveEventBus.get<Unit>("webViewWatchRewardAdReportSuccess").observe(this) {
            mWebView.notifyUpdatePageAd()

        }
        LiveEventBus.get<Boolean>("webViewSavedToAlbumResult").observe(this) { isSaveSuccess ->
            if (isSaveSuccess) {
                //1成功0失败
                mWebView.runJavaScript("savedphotosalbum", 1)
            } else {
                mWebView.runJavaScript("savedphotosalbum", 0)
            }
        }
        LiveEventBus.get<LocalRechargeResult>("rechargeSuccess").observe(this) { result ->
            mWebView.runJavaScript("rechargeCallback", 1)
        }
        LiveEventBus.get<LocalRechargeResult>("rechargeFailed").observe(this) { result ->
            mWebView.runJavaScript("rechargeCallback", 0)
        }
        LiveEventBus.get<LocalRechargeResult>("rechargeCancel").observe(this) { result ->
            mWebView.runJavaScript("rechargeCallback", 0)
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cd_webview
    }

    override fun initSystemBar() {
        enterImmersiveModeInternal()
    }

    /**
     * On failure the WebView stays hidden and the container stays visible, with the progress bar
     * swapped for the error icon and text; on success the WebView shows and the container is
     * removed from layout.
     */
    private fun updateLoadingState() {
        try {
            if (mLoadFailed) {
                mLoadingProgressBar.visibility = View.GONE
                mLoadingErrorView.visibility = View.VISIBLE
                mLoadingStatusTextView.setText(R.string.web_view_error_text)
            } else {
                mWebView.visibility = View.VISIBLE
                mLoadingContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On Android Q and later the picked content URI is passed straight to the page; on older
     * versions it is turned into a file path and re-exposed through a FileProvider URI with the
     * authority packageName.fileProvider.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 12, the code the image picker was started with, reach the
        // page's file chooser. A cancelled pick or an empty result answers the stored callback
        // with null.
        if (resultCode == Activity.RESULT_OK && requestCode == 12 && data != null) {
            if (data.data != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 高版本直接回传结果
                        mFileChooserCallback?.onReceiveValue(arrayOf(data.data!!))
                        mFileChooserCallback = null
                    } else {
                        val path = PhotoUriUtil.getRealPathFromUri(this, data.data)
                        // When the path cannot be resolved, the callback is answered with null, so
                        // the page gets no file.
                        if (path != null) {
                            // getUriForFile throws when the path lies outside the provider's
                            // configured roots; the Throwable catch below absorbs that, leaving
                            // the callback for the null answer that follows.
                            val imageUri =
                                FileProvider.getUriForFile(
                                    this,
                                    "${packageName}.fileProvider",
                                    File(
                                        path
                                    )
                                )
                            mFileChooserCallback?.onReceiveValue(arrayOf(imageUri))
                            mFileChooserCallback = null
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // Runs for every code-12 result; after a successful answer the field is already null, so
        // this only answers when the branches above did not.
        if (requestCode == 12) {
            mFileChooserCallback?.onReceiveValue(null)
            mFileChooserCallback = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mRootView.removeOnApplyWindowInsetsListener()
        // The bridge handler is destroyed before the WebView it was given.
        mBridgeHandler?.destroy()
        mWebView.destroy()
        AppBizDataManager.tryTriggerGC()
    }

    /**
     * Steps back through the page's history first; returning false leaves the back press to the
     * base class.
     */
    override fun onHandleBackPressed(): Boolean {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            return true
        }
        return false
    }

    @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            // The back button goes through the back dispatcher, while close always finishes; both
            // clicks are tracked afterwards.
            mBackView.id -> onBackPressedDispatcher.onBackPressed()
            mCloseView.id -> finish()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request code 2 opens the picker once the grants are verified, otherwise shows a
            // failure toast.
            2 -> {
                if (PermissionUtils.verifyPermissions(*grantResults)) {
                    openImagePicker()
                } else {
                    ToastUtil.showResource(this, R.string.request_permission_failed)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mResumed = false
        // Tells the page it is hidden whenever the activity leaves the foreground.
        mWebView.notifyVisible(false)
    }

    override fun onResume() {
        super.onResume()
        mResumed = true
        // Re-notifies visibility on every resume, including returning from the image picker.
        mWebView.notifyVisible(true)
    }

}
