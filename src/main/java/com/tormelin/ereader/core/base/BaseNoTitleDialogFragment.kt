/*
 * Shows dialog fragments without a title on a transparent window in the CDThemeDialog style. Like
 * BaseFragment it registers a send id per instance, inflates getLayoutResId, passes the view to
 * doOnViewCreated and is a coroutine scope cancelled in onDestroy. Lifecycle and visibility
 * callbacks are forwarded to FragmentTrackHelper after super. show() falls back to
 * showAllowingStateLoss when the normal show fails.
 */
package com.tormelin.ereader.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tormelin.component.systembar.SystemBar
import com.tormelin.ereader.core.R
import com.tormelin.ereader.core.business.CDConfigs
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseNoTitleDialogFragment :
    DialogFragment(), CoroutineScope by MainScope() {
    lateinit var mSystemBar: SystemBar
    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSystemBar = SystemBar.build(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Same send id rule as BaseFragment: the argument or an empty string, keyed by hashCode
        // for the clear in onDestroy.
        CDConfigs.trySetSendId(
            arguments?.getString(BaseActivity.INTENT_KEY_SEND_ID, "") ?: "",
            hashCode().toString()
        )
        super.onCreate(savedInstanceState)
        // The dialog is built after onCreate, so the no-title style and theme set here reach it.
        setStyle(STYLE_NO_TITLE, R.style.CDThemeDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 去掉标题栏并使用透明背景
        val dialog=dialog
        // dialog is null when the fragment is not shown as a dialog; then only the layout is
        // inflated.
        if (dialog != null) {
            // The feature request must come before the dialog gets its content, which
            // DialogFragment sets after onCreateView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = dialog.window
            if (window != null) {
                // Transparent so only the inflated layout's own background is visible.
                window.setBackgroundDrawableResource(R.color.transparent)
            }
        }
        return inflater.inflate(getLayoutResId(), container, false)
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
            // Shared with the host activity and its other fragments; requireActivity throws when
            // not attached.
            ViewModelProvider(requireActivity()).get<VM>(vm)
        } else ViewModelProvider(requireActivity(), factory).get<VM>(vm)
    }

    inline fun <reified VM : ViewModel> getViewModel(
        vm: Class<VM>,
        owner: ViewModelStoreOwner = this,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        return if (factory == null) {
            // owner defaults to this fragment; pass another ViewModelStoreOwner, such as a parent
            // fragment, to share its instance.
            ViewModelProvider(owner).get<VM>(vm)
        } else ViewModelProvider(owner, factory).get<VM>(vm)
    }

    @Throws(FileNotFoundException::class)
    protected abstract fun doOnViewCreated(view: View, savedInstanceState: Bundle?)
    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any Exception from doOnViewCreated is caught and dropped, so the track call below still
        // runs.
        try {
            doOnViewCreated(view, savedInstanceState)
        } catch (e: Exception) {
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onStart() {
        super.onStart()
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Nothing is shown once the manager is destroyed; if show throws, for example after state
        // was saved, the state-loss variant is tried and a second failure is only logged.
        if (!manager.isDestroyed()) {
            try {
                super.show(manager, tag)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    showAllowingStateLoss(manager, tag)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * 类似DialogFragmeng.show(FragmentManager, String) 方法，只不过是使用
     * FragmentTransaction.commitAllowingStateLoss()来提交事务。
     */
    fun showAllowingStateLoss(
        manager: FragmentManager,
        tag: String?
    ) {
        //用反射把DialogFragment对象的mDismissed字段赋值为false，mShownByMe字段赋值为true
        try {
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            // A missing or inaccessible field is only logged and the commit below still happens.
            dismissed[this] = false
        } catch (nsfe: NoSuchFieldException) {
            nsfe.printStackTrace()
        } catch (ex: IllegalAccessException) {
            ex.printStackTrace()
        }
        try {
            val shownByMe = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMe.isAccessible = true
            shownByMe[this] = true
        } catch (nsfe: NoSuchFieldException) {
            nsfe.printStackTrace()
        } catch (ex: IllegalAccessException) {
            ex.printStackTrace()
        }
        // commitAllowingStateLoss commits asynchronously, and the add can be lost if the activity
        // is later restored from saved state.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
