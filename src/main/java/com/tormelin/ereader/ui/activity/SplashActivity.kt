/*
 * Runs the launch sequence and hands over to the next screen exactly once. The privacy dialog
 * gates startApp; startApp then inits push, listens for deep links and runs login, server config,
 * user config and the ad request in sequence in one coroutine. A 3000 ms wait follows, and the
 * screen moves on unless an ad began showing. showAd takes over the timing with its own timer, and
 * skip or an ad tap can end it earlier. Three fields are shared by all these paths: ndActionStr is
 * the action passed on, adJob marks an ad as shown, and hasGoneNext makes goNext run once.
 */
package com.tormelin.ereader.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.Global
import com.tormelin.ereader.model.SplashAd
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.report.base.thirdservice.OnAppsflyerDeepLinkListener
import com.tormelin.ereader.report.base.thirdservice.OnAppsflyerUnifiedDeepLinkListener
import com.tormelin.ereader.report.base.thirdservice.OnFacebookDeepLinkListener
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.ui.fragment.PrivacyDialogFragment
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.SplashViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The launcher: privacy consent on the first run, then guest login, server config and a splash ad
 * (if one is due), then the gender choice on the first run or the main screen.
 */
class SplashActivity : BaseBizActivity() {

    private val viewModel by lazy { getViewModel(SplashViewModel::class.java) }

    private lateinit var adImageView: ImageView
    private lateinit var skipBtn: TextView

    /**
     * The action handed to the next screen; it can be replaced by a deep link arriving before
     * goNext or by an ad tap.
     */
    private var ndActionStr = ""
    /**
     * Non-null once an ad is showing; it stops startApp's wait from moving on and blocks a second
     * ad.
     */
    private var adJob: Job? = null
    /**
     * Set by the first goNext; after that, goNext returns at once and deep links open directly.
     */
    private var hasGoneNext = false

    override fun getLayoutResId() = R.layout.activity_splash

    override fun doOnCreated(savedInstanceState: Bundle?) {
        // A launcher tap while the app runs only brings its task to the front.
        if (!isTaskRoot && intent?.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish()
            return
        }
        // Prefers the "ndActionStr" extra, then the intent's data URI, else an empty string.
        ndActionStr = intent?.getStringExtra("ndActionStr") ?: intent?.dataString ?: ""
        adImageView = findViewById(R.id.adImageView)
        skipBtn = findViewById(R.id.skipBtn)
        // Skip leaves at once; the later timer's goNext then finds hasGoneNext set and returns.
        skipBtn.setOnClickListener { goNext() }

        if (SettingsPreferencesHelper.isAgreedPrivacy()) {
            startApp()
        } else {
            PrivacyDialogFragment.newInstance().apply {
                setListener(object : PrivacyDialogFragment.OnClickListener {
                    // Refusing consent closes the app without starting anything.
                    override fun onDisagree() = finish()

                    override fun onAgree() {
                        // ReaderApplication starts analytics without consent only in the abroad build.
                        if (!CDConfigs.isAbroad()) SensorsDataHelper.init(application, false)
                        startApp()
                    }
                })
            }.show(supportFragmentManager, "privacyDialog")
        }
    }

    private fun startApp() {
        viewModel.initPushService()
        listenForDeepLinks()
        viewModel.splashAdLiveData.observe(this) { showAd(it) }
        // If an ad arrives during the delay, showAd sets adJob, and the ad's own timer ends the
        // splash instead of this coroutine.
        launch {
            UserRepository.getInstance().autoLogin(CDConfigs.isFirstInstallRun)
            ServerConfigManager.init()
            AppBizDataManager.refreshUserConfig(isAppStartRequest = true)
            viewModel.loadSplashAd()
            delay(SPLASH_AD_WAIT_MS)
            if (adJob == null) goNext()
        }
    }

    /** A deep link from AppsFlyer or Facebook opens its screen: over the main screen, or at once once past the splash. */
    private fun listenForDeepLinks() {
        ReportManager.appsflyerService?.setOnDeepLinkListener(object : OnAppsflyerDeepLinkListener {
            override fun onDeepLinkReceived(refer: String?, afDpStr: String?, deepLinkValueStr: String?, afAdStr: String?,
                afAdSetStr: String?, campaignStr: String?, requestTs: Long) = openDeepLink(deepLinkValueStr ?: afDpStr)
        })
        ReportManager.appsflyerService?.setOnUnifiedDeepLinkListener(object : OnAppsflyerUnifiedDeepLinkListener {
            override fun onUnifiedDeepLinkReceived(raw: String?, adDpStr: String?, deepLinkValueStr: String?, afAdStr: String?,
                afAdSetStr: String?, campaignStr: String?, requestTs: Long) = openDeepLink(deepLinkValueStr ?: adDpStr)
        })
        ReportManager.facebookService?.startFetchDeepLink(object : OnFacebookDeepLinkListener {
            override fun onDeepLinkReceived(targetUriStr: String?, requestTs: Long) = openDeepLink(targetUriStr)
        })
    }

    private fun openDeepLink(link: String?) {
        if (link.isNullOrBlank()) return
        // Hopping to the UI thread keeps hasGoneNext and ndActionStr read and written on one
        // thread with goNext.
        runOnUiThread { if (hasGoneNext) NdActionUtil.openAction(Global.getResumedActivity(), link) else ndActionStr = link }
    }

    private fun showAd(ad: SplashAd) {
        // An ad arriving after leaving, or while another ad shows, is ignored and not marked as
        // shown.
        if (hasGoneNext || adJob != null) return
        ActivitiesManager.markAsShown(ad.id)
        adImageView.loadImage(ad.imgUrl)
        adImageView.visibility = View.VISIBLE
        skipBtn.visibility = View.VISIBLE
        adImageView.setOnClickListener {
            ndActionStr = ad.ndActionStr
            goNext()
        }
        adJob = launch {
            // The duration is in seconds: 5 gives 5000 ms, while 0 or a negative value falls back
            // to 3000 ms.
            delay(if (ad.duration > 0) ad.duration * 1000 else SPLASH_AD_WAIT_MS)
            goNext()
        }
    }

    private fun goNext() {
        if (hasGoneNext) return
        hasGoneNext = true
        // The gender is asked once, on the first run, until the user has chosen one.
        if (CDConfigs.isFirstInstallRun && SettingsPreferencesHelper.getChosenGender() == SettingsPreferencesHelper.DEF_CHOSEN_GENDER) {
            ChooseGenderActivity.start(this, ndActionStr, intent)
        } else {
            MainActivity.start(this, ndActionStr, intent)
        }
        // Cleared once the next screen is started.
        SettingsPreferencesHelper.setFirstInstall(false)
        finish()
    }

    // The splash finishes itself; back does not leave it half-way.
    override fun onHandleBackPressed() = true

    companion object {
        /**
         * Both the post-ad-request wait and an ad with no positive duration use this value.
         */
        const val SPLASH_AD_WAIT_MS = 3000L
    }
}
