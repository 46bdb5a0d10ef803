/*
 * Shows the About screen and sets up all of its behaviour in doOnCreated. It pads the root and the
 * toolbar for the system bars and fills in the version name. The back button finishes the screen,
 * twenty taps on the version text reveal the version code, and the clear-cache row empties the
 * chapter and web view caches off the main thread. The QQ row shows only when the build is not
 * abroad. onDestroy removes the insets listener, and start opens the screen from any context.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updatePadding
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.util.AppBizUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutActivity : BaseBizActivity(), View.OnClickListener {
    lateinit var versionCodeView: TextView
    lateinit var versionView: TextView
    lateinit var iconView: ImageView
    lateinit var clearReadCacheView: View
    lateinit var dividerClearReadCacheView: View
    lateinit var qqView: View
    lateinit var dividerQQView: View
    lateinit var titleView: TextView
    lateinit var backBtn: ImageView
    lateinit var commonToolbarRootView: View
    lateinit var rootView: View
    /**
     * Sliding window of the last 20 tap times, with the oldest at index 0 and the newest at the
     * last index; slots not yet filled hold 0.
     */
    @JvmField
    var clickTimes = LongArray(20)

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        dividerQQView = findViewById(R.id.dividerQQView)
        qqView = findViewById(R.id.qqView)
        dividerClearReadCacheView = findViewById<View>(R.id.dividerClearReadCacheView)
        clearReadCacheView = findViewById<View>(R.id.clearReadCacheView)
        iconView = findViewById(R.id.iconView)
        versionView = findViewById(R.id.versionView)
        versionCodeView = findViewById(R.id.versionCodeView)

        // The bottom safe inset pads the root, and the top safe inset pads only the toolbar, so
        // the content clears both system bars.
        rootView.doOnApplyWindowInsets { compat, padding, margin ->
            rootView.updatePadding(
                bottom = compat.getBottomSafeInsets().bottom
            )
            commonToolbarRootView.updatePadding(
                top = compat.getTopSafeInsets().top
            )
        }
        backBtn.setOnClickListener(this)


        titleView.text = getString(R.string.about_us)

        versionView.text =
            AppBizUtils.getFormattedString(this, R.string.app_version_prefix, AppUtil.getVersionName(this))
        // Twenty taps within 30 seconds reveal the version code.
        versionView.setOnClickListener{v ->
            try {
                // Shifts every timestamp one slot left and drops the oldest, which frees the last
                // slot for the current tap.
                System.arraycopy(
                    clickTimes,
                    1,
                    clickTimes,
                    0,
                    clickTimes.size - 1
                )
                clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()
                // clickTimes[0] is the tap 19 taps before this one, so the test passes only when
                // 20 taps fit inside 30,000 ms. Example: taps every second from uptime 100,000 ms
                // leave clickTimes[0] at 100,000 on the 20th tap at 119,000, which is at least
                // 89,000, so the code appears.
                if (clickTimes[0] >= SystemClock.uptimeMillis() - 30 * 1000) {
                    // A fresh array means another full run of 20 taps is needed before the test
                    // can pass again.
                    clickTimes = LongArray(20)
                    versionCodeView.visibility = View.VISIBLE
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        versionCodeView.text = AppUtil.getVersionCode(this)
        // The QQ row and its divider are always hidden or shown together.
        if (CDConfigs.isAbroad()) {
            dividerQQView.visibility = View.GONE
            qqView.visibility = View.GONE
        } else {
            dividerQQView.visibility = View.VISIBLE
            qqView.visibility = View.VISIBLE
        }

        clearReadCacheView.setOnClickListener {
            // Both caches are cleared on the IO dispatcher, and the toast call runs in that same
            // coroutine only after both have finished.
            launch(Dispatchers.IO) {
                AppBizDataManager.clearBookChapterCache()
                CDWebView.clearCache(CDApplication.appContext)
                ToastUtil.showResource(this@AboutActivity, R.string.clear_read_cache_success)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_about
    }

    override fun initSystemBar() {
        mSystemBar.apply {
            startImmersiveMode(-1, -1)
            setStatusBarTextColorDark(true)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.backBtn) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the doOnApplyWindowInsets registration made in doOnCreated.
        rootView.removeOnApplyWindowInsetsListener()
    }

    companion object {

        fun start(context: Context?) {
            // A null context is ignored, so the caller gets no screen and no error.
            if (context == null) return
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }
}
