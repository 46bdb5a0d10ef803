/*
 * Lets the user pick an app language from a list and apply it. On creation the activity wires its
 * views and registers observers for the view model's list result and change result. It then shows
 * a progress dialog and asks the view model for the list, and every result from either observer
 * closes that dialog. Tapping a row only records the chosen id in the adapter. The confirm button
 * is enabled only when that id differs from the language in use, and it starts the change. A
 * successful change restarts MainActivity with the language-change flag and finishes this screen,
 * while a failure only shows a toast.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.ui.adapter.ChangeLanguageListAdapter
import com.tormelin.ereader.viewmodel.ChangeLanguageViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ChangeLanguageActivity : BaseBizActivity(), View.OnClickListener {

    companion object {
        /**
         * A null context does nothing, and the intent carries no extras.
         */
        fun start(context: Context?) {
            if (context == null) return
            context.startActivity(
                Intent(context, ChangeLanguageActivity::class.java)
            )
        }
    }

    private val languageViewModel: ChangeLanguageViewModel
            by lazy {
                getViewModel(ChangeLanguageViewModel::class.java)
            }

    private val languageAdapter: ChangeLanguageListAdapter
            by lazy {
                ChangeLanguageListAdapter()
            }

    private lateinit var languageListView: RecyclerView

    private lateinit var confirmButton: TextView

    private lateinit var rootView: View

    private lateinit var contentRootView: View

    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * The button is enabled only when the adapter's selection differs from the applied language.
     * If both hold the same id, the button is disabled.
     */
    private fun updateConfirmButton() {
        confirmButton.isEnabled =
            languageAdapter.currentLangId != CDLanguageBizManager.currentLangId
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        contentRootView = findViewById(R.id.contentRootView)

        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)

        languageListView = findViewById(R.id.languageListView)
        confirmButton = findViewById<TextView>(R.id.confirmBtn)
        confirmButton.setOnClickListener(this)

        // A null item from getItem is ignored. Otherwise the tap only moves the selection, and
        // nothing is applied until confirm is pressed.
        languageAdapter.setOnItemClickListener { _, _, position ->
            val langListItem = languageAdapter.getItem(position) ?: return@setOnItemClickListener
            languageAdapter.currentLangId = langListItem.langId

            updateConfirmButton()
        }

        languageListView.apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = languageAdapter
        }

        // The progress dialog is assigned further down, so these callbacks rely on it being set
        // before any result is delivered.
        languageViewModel.getLangListLiveData().observe(this) { result ->
            progressDialog.dismiss()
            when (result) {
                is ViewResult.Loading -> {

                }
                is ViewResult.Success -> {
                    result.data?.let {
                        // The button state is recomputed once the loaded list is in the adapter.
                        languageAdapter.setNewData(it)
                        updateConfirmButton()
                    }
                }
                is ViewResult.Error -> {

                }
            }
        }

        languageViewModel.getChangeLanguageLiveData().observe(
            this
        ) { it ->
            progressDialog.dismiss()
            if (it) {
                ToastUtil.showResource(this, R.string.change_language_success)

                // isChangeLanguage = true marks this restart as coming from a language change. The
                // finish call below keeps this screen from staying open behind it.
                MainActivity.start(
                    this,
                    isChangeLanguage = true
                )

                finish()

            } else {
                ToastUtil.showResource(this, R.string.change_language_fail)
            }
        }

        // The dialog is shown right away so it covers the list load started by
        // getSelectLanguageList at the end of this method.
        progressDialog = SimpleProgressDialog(this).apply {
            show()
        }

        // Insets are observed on the root view but applied as padding to the content view.
        rootView.doOnApplyWindowInsets { compat, padding, margin ->
            val safeTopInsets = compat.getTopSafeInsets()

            val safeBottomInsets = compat.getBottomSafeInsets()

            contentRootView.setPadding(contentRootView.paddingLeft, safeTopInsets.top, contentRootView.paddingRight, safeBottomInsets.bottom)
        }

        // The load is started last, after the observers and the dialog are in place, so its result
        // has a receiver and a dialog to close.
        languageViewModel.getSelectLanguageList()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_language
    }

    override fun initSystemBar() {
        mSystemBar.apply {
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
            startImmersiveMode()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.confirmBtn -> {
                val currentLangId = CDLanguageBizManager.currentLangId
                val targetLangId = languageAdapter.currentLangId
                // This guard repeats the button's enabled rule, and the click is still tracked
                // before returning.
                if (targetLangId == currentLangId) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                // The dialog is made non-cancelable so it stays up while the change runs. It
                // closes only in the change-language observer.
                progressDialog.show()
                progressDialog.setCancelable(false)
                progressDialog.setCanceledOnTouchOutside(false)

                languageViewModel.changeLanguage(targetLangId)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    override fun onDestroy() {
        // The insets listener set in doOnCreated is removed before the base class tears down.
        rootView.removeOnApplyWindowInsetsListener()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Passing 0, 0 turns off the transition animation when leaving this screen.
        overridePendingTransition(0, 0)
    }

    override fun onResume() {
        super.onResume()
    }
}
