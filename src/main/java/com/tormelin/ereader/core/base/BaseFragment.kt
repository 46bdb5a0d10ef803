/*
 * Gives fragments a send id per instance, inflates getLayoutResId and hands the view to
 * doOnViewCreated. Failures in super.onCreate, inflation or doOnViewCreated are logged, reported
 * through SensorsDataHelper and end the process. The fragment is also a main-thread coroutine
 * scope cancelled in onDestroy.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseFragment : LogFragment(), CoroutineScope by MainScope() {
    lateinit var mSystemBar: SystemBar
    @LayoutRes
    protected abstract fun getLayoutResId(): Int
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built on attach so mSystemBar exists before onCreate and every later callback.
        mSystemBar = SystemBar.build(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Uses the argument under BaseActivity.INTENT_KEY_SEND_ID, or an empty string if absent;
        // the hashCode key lets onDestroy clear only what this instance set.
        CDConfigs.trySetSendId(
            arguments?.getString(BaseActivity.INTENT_KEY_SEND_ID, "") ?: "",
            hashCode().toString()
        )
        try {
            super.onCreate(savedInstanceState)
        } catch (t: Throwable) {
            t.printStackTrace()
            killAndReportForAndroid15(t)
        }
    }

    //上报异常堆栈后结束进程
    private fun killAndReportForAndroid15(t: Throwable) {
        // Sends the stack trace text with an event name and an exception class name as labels.
        SensorsDataHelper.trackEvent(
            "AppProtect",
            Log.getStackTraceString(t),
            "android.content.res.Resources\$NotFoundException"
        )
        Thread.sleep(500)
        // Waits half a second before exiting; Runtime.exit never returns normally.
        Runtime.getRuntime().exit(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return try {
            // attachToRoot is false because the FragmentManager adds the view to the container
            // itself.
            inflater.inflate(getLayoutResId(), container, false)
        } catch (t: Throwable) {
            t.printStackTrace()
            killAndReportForAndroid15(t)
            // Only satisfies the return type, since the process has already exited.
            null
        }
    }

    abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            doOnViewCreated(view, savedInstanceState)
        } catch (t: Throwable) {
            t.printStackTrace()
            killAndReportForAndroid15(t)
        }
    }

    override fun onDestroy() {
        CDConfigs.tryClearSendId(hashCode().toString())
        cancel()
        super.onDestroy()
    }

    inline fun <reified VM : ViewModel> getActivityViewModel(
        vm: Class<VM>,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            // Scoped to the host activity, so fragments of one activity share the instance;
            // requireActivity throws when the fragment is not attached.
            ViewModelProvider(requireActivity()).get<VM>(vm)
        } else ViewModelProvider(requireActivity(), factory).get<VM>(vm)
    }

    inline fun <reified VM : ViewModel> getViewModel(
        vm: Class<VM>,
        owner: ViewModelStoreOwner = this,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            ViewModelProvider(owner).get<VM>(vm)
        } else ViewModelProvider(owner, factory).get<VM>(vm)
    }
}
