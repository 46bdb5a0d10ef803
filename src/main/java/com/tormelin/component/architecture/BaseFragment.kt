/*
 * Base class for fragments that gives subclasses a main-thread coroutine scope, a SystemBar helper
 * built on first use, and ViewModel lookups scoped to the fragment, its activity or any given
 * owner. Subclasses must supply onCreateView and onViewCreated. onDestroy cancels the scope, which
 * ends every coroutine launched on the fragment.
 */
package com.tormelin.component.architecture

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tormelin.component.systembar.SystemBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Fragment基类
 *
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseFragment : LogFragment(), CoroutineScope {

    /**
     * 协程作用域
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
            // The helper is built from this fragment on first access and cached, so every later
            // read returns the same instance.
            if (systemBarInstance == null) {
                systemBarInstance = SystemBar.build(this)
            }
            return systemBarInstance!!
        }

    /**
     * 获取所在Activity作用域的ViewModel
     *
     * @param vm        需要响应的ViewModel的类
     * @param factory   ViewModel的工厂类
     */
    fun <VM : ViewModel> getActivityViewModel(vm: Class<VM>, factory: ViewModelProvider.Factory? = null): VM {
        return if (factory == null) {
            // requireActivity throws IllegalStateException when the fragment is detached. Sibling
            // fragments asking for the same class share one instance.
            ViewModelProvider(requireActivity()).get(vm)
        } else {
            ViewModelProvider(requireActivity(), factory).get(vm)
        }
    }

    /**
     * 获取指定owner作用域的ViewModel
     *
     * @param vm        需要响应的ViewModel的类
     * @param owner     ViewModel的持有者，默认为当前Fragment
     * @param factory   ViewModel的工厂类
     */
    fun <VM : ViewModel> getViewModel(vm: Class<VM>, owner: ViewModelStoreOwner = this, factory: ViewModelProvider.Factory? = null): VM {
        return if (factory == null) {
            // With the default owner the ViewModel lives in this fragment's store. Passing the
            // parent fragment or another owner shares that owner's instance.
            ViewModelProvider(owner).get(vm)
        } else {
            ViewModelProvider(owner, factory).get(vm)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    abstract override fun onViewCreated(view: View, savedInstanceState: Bundle?)

    /**
     * Abstract here, so each subclass must build its own view.
     */
    abstract override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Unlike the dialog base, this cancels the scope before the base teardown, so coroutines
        // stop before the fragment's own onDestroy work runs.
        mainScope.cancel()
        super.onDestroy()
    }
}
