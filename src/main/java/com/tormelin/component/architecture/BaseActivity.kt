/*
 * Gives subclasses a main-thread coroutine scope tied to the activity, a SystemBar helper that is
 * built on first use, and a shortcut for ViewModels scoped to the activity. Coroutines launched on
 * the activity run in that scope's context until onDestroy cancels it.
 */
package com.tormelin.component.architecture

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tormelin.component.systembar.SystemBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 基础Activity
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Coroutines的Scope
     */
    private val mainScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    private var systemBarInstance: SystemBar? = null

    /**
     * 状态栏工具类
     */
    val systemBar: SystemBar
        get() {
            // The helper is built from this activity on first access and cached, so every later
            // read returns the same instance.
            if (systemBarInstance == null) {
                systemBarInstance = SystemBar.build(this)
            }
            return systemBarInstance!!
        }

    /**
     * 获取当前Activity作用域的ViewModel
     *
     * @param vm        需要响应的ViewModel的类
     * @param factory   ViewModel的工厂类
     */
    fun <VM : ViewModel> getViewModel(vm: Class<VM>, factory: ViewModelProvider.Factory? = null): VM {
        return if (factory == null) {
            ViewModelProvider(this).get(vm)
        } else {
            ViewModelProvider(this, factory).get(vm)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the platform teardown and cancels the scope's job, which stops running
        // coroutines and makes any later launch cancel at once.
        cancel()
    }
}
