/*
 * Fixes the creation order of activities and applies the app language to their context and
 * resources. onCreate runs beforeSuperOnCreate, super.onCreate, afterSuperOnCreate, setContentView
 * with getLayoutResId, doOnCreated and last initSystemBar. getResources hands out a cached wrapped
 * Resources that onConfigurationChanged and onDestroy drop, and the class is also a main-thread
 * coroutine scope cancelled in onDestroy.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormelin.component.languageresource.CDLanguageResourceManager
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Set in onCreate from the extra that recreate() puts on the intent; the extra is never
     * removed, so it stays true afterwards.
     */
    var isRecreate: Boolean = false
    lateinit var mSystemBar: SystemBar
    private val mBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (onHandleBackPressed()) return
            // Disabling first stops the dispatcher from calling this callback again, which would
            // recurse, so the press falls through to the next callback or the default finish.
            isEnabled = false
            try {
                onBackPressedDispatcher.onBackPressed()
            } finally {
                // Re-enabled even if dispatching threw, so the next press reaches
                // onHandleBackPressed again.
                isEnabled = true
            }
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val langIdTargetLocale = CDLanguageBizManager.langIdTargetLocale
        overrideConfiguration?.setLocale(langIdTargetLocale)
        overrideConfiguration?.setLayoutDirection(langIdTargetLocale)
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        // Language is applied first and the result is then wrapped for dynamic language resources.
        val overrideContext = CDLanguageBizManager.setAppLanguage(newBase)
        super.attachBaseContext(CDLanguageResourceManager.wrapActivityContext(overrideContext))
    }

    private var mWrapResources: Resources? = null

    //启用动态语言资源时返回包装后的 Resources，配置变化或销毁时重置
    override fun getResources(): Resources {
        if (!CDLanguageResourceManager.isUseDynamicLangResource()) return super.getResources()
        if (mWrapResources == null)
            mWrapResources =
                CDLanguageResourceManager.wrapActivityResources(getBaseContext())
        // If wrapping yields null the cache stays empty, so wrapping is retried on every call.
        return mWrapResources ?: super.getResources()
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    /**在 super.onCreate 之前调用 */
    protected open fun beforeSuperOnCreate(savedInstanceState: Bundle?) {}

    /**在 super.onCreate 之后、[Activity.setContentView] 之前调用 */
    protected open fun afterSuperOnCreate(savedInstanceState: Bundle?) {}

    /**在 [Activity.setContentView] 之后立即调用 */
    protected abstract fun doOnCreated(savedInstanceState: Bundle?)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mWrapResources = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        beforeSuperOnCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Tied to this activity's lifecycle, so the callback is removed on destroy.
        onBackPressedDispatcher.addCallback(this, mBackPressedCallback)
        intent?.let {
            isRecreate = it.getBooleanExtra(INTENT_KEY_IS_RECREATE, false)
        }
        // Built before afterSuperOnCreate so the hooks can already use mSystemBar.
        mSystemBar = SystemBar.build(this)
        afterSuperOnCreate(savedInstanceState)
        setContentView(getLayoutResId())
        doOnCreated(savedInstanceState)
        initSystemBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWrapResources = null
        cancel()
    }

    /**
     * 处理返回事件
     * @return true： 返回方法执行结束， 其他代码不执行
     *         false： 不处理事件， 由其他代码继续处理
     */
    protected open fun onHandleBackPressed() = false

    open fun initSystemBar() {
        setupCommonSystemBar()
    }

    override fun recreate() {
        // The recreated instance gets this same intent and reads the flag into isRecreate.
        intent.putExtra(INTENT_KEY_IS_RECREATE, true)
        super.recreate()
    }

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Copies only a true fromBookstore flag to the outgoing intent; Activity.startActivity
        // forwards here with request code -1, so plain launches carry it too.
        this.intent?.let {
            if (it.getBooleanExtra(INTENT_KEY_FROM_BOOKSTORE_FLAG, false)) {
                intent.putExtra(INTENT_KEY_FROM_BOOKSTORE_FLAG, true)
            }
        }
        super.startActivityForResult(intent, requestCode, options)
    }

    inline fun <reified VM : ViewModel> getViewModel(
        vm: Class<VM>,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            // Scoped to this activity, so the same instance survives configuration changes; a null
            // factory uses the default one.
            ViewModelProvider(this).get<VM>(vm)
        } else ViewModelProvider(this, factory).get<VM>(vm)
    }

    companion object {
        const val INTENT_KEY_IS_RECREATE: String = "isRecreate"
        const val INTENT_KEY_SEND_ID: String = "sendId"
        const val INTENT_KEY_FROM_BOOKSTORE_FLAG: String = "fromBookstore"
    }

    protected fun setupCommonSystemBar(
        @ColorInt statusBarColorInt: Int = Color.WHITE,
        @ColorInt navigationBarColorInt: Int = Color.WHITE,
        statusBarTextColorDark: Boolean = true,
        navigationBarTextColorDark: Boolean = true
    ) {
        // Needs mSystemBar from onCreate; calling earlier throws
        // UninitializedPropertyAccessException.
        mSystemBar.run {
            setStatusBarColor(statusBarColorInt)
            setNavigationBarColor(navigationBarColorInt)
            setStatusBarTextColorDark(statusBarTextColorDark)
            setNavigationBarTextColorDark(navigationBarTextColorDark)
        }
    }
}
