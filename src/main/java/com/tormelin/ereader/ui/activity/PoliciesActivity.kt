/*
 * Shows a policies screen from the settings area, with a back button and three entries that each
 * open a policy URL in CDWebViewActivity. doOnCreated binds the views, pads the root and toolbar
 * for the system-bar insets, and routes every click to this activity. onClick tells the clicks
 * apart by view id and then reports each one to analytics. onDestroy removes the insets listener
 * that doOnCreated added.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.web.CDWebViewActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PoliciesActivity : BaseBizActivity(), View.OnClickListener {

    /**
     * Assigned in doOnCreated and read again in onDestroy, so doOnCreated must have run before the
     * activity is destroyed.
     */
    lateinit var rootView: View
    lateinit var toolbarRootView: View

    override fun getLayoutResId(): Int = R.layout.activity_policies

    override fun initSystemBar() {
        with(mSystemBar) {
            startImmersiveMode(-1, -1)
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        toolbarRootView = findViewById(R.id.commonToolbarRootView)

        // Keep content clear of the system bars: bottom inset on the root, top inset on the toolbar
        rootView.doOnApplyWindowInsets { compat: WindowInsetsCompat, _, _ ->
            rootView.updatePadding(bottom = compat.getBottomSafeInsets().bottom)
            toolbarRootView.updatePadding(top = compat.getTopSafeInsets().top)
        }

        findViewById<TextView>(R.id.titleView).text = getString(R.string.setting_policies)
        // This activity is the single listener for the back button and all three containers, and
        // onClick tells them apart by id.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<ViewGroup>(R.id.privacyPolicyContainer).setOnClickListener(this)
        findViewById<ViewGroup>(R.id.termsOfServiceContainer).setOnClickListener(this)
        findViewById<ViewGroup>(R.id.autoRenewalAgreementContainer).setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // An id matching none of the branches does nothing here, but the click is still tracked
        // below.
        when (v.id) {
            R.id.backBtn -> finish()
            // Each policy page opens as a plain page: this activity wants no result back.
            R.id.termsOfServiceContainer -> CDWebViewActivity.startFromContext(
                this,
                AppBizUtils.getTermsOfServiceUrl2()
            )
            R.id.privacyPolicyContainer -> CDWebViewActivity.startFromContext(
                this,
                AppBizUtils.getPrivacyPolicyUrl2()
            )
            R.id.autoRenewalAgreementContainer -> CDWebViewActivity.startFromContext(
                this,
                AppBizUtils.getAutoRenewalAgreementUrl2()
            )
        }
        // This runs after the when for every click, including back, where finish() has already
        // been called.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the insets listener set on rootView in doOnCreated.
        rootView.removeOnApplyWindowInsetsListener()
    }

    companion object {

        fun start(activity: Activity?) {
            // When activity is null, run is skipped and nothing is started.
            activity?.run {
                startActivity(Intent(this, PoliciesActivity::class.java))
            }
        }
    }
}
