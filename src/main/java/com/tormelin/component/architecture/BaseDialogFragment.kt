/*
 * Base class for dialog fragments that gives subclasses a main-thread coroutine scope, a SystemBar
 * helper built on attach, ViewModel lookups and a view inflated from a layout id. onCreate sets a
 * no-title style and theme. The final onCreateView then strips the window title, makes the
 * background transparent and inflates getLayoutResId. show falls back to showAllowingStateLoss
 * when a normal show throws, and dismiss always takes the state-loss path. Cancel and dismiss
 * events each reach one optional listener, visibility changes are reported to the imported
 * tracking helper, and onDestroy cancels the coroutine scope.
 */
package com.tormelin.component.architecture

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.tormelin.component.systembar.SystemBar
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 对话框Fragment基类
 *
 */
@Suppress("MemberVisibilityCanBePrivate", "LeakingThis")
abstract class BaseDialogFragment : DialogFragment(), CoroutineScope {

    /**
     * 协程作用域
     */
    private val mainScope = MainScope()
    /**
     * Delegates to mainScope, so launches run on the main dispatcher until onDestroy cancels the
     * scope.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * Each listener has a single slot, so a second setter call replaces the first listener, and
     * null means nothing is notified.
     */
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Set in onAttach, so reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mSystemBar: SystemBar

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
        cancelListener = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    /**
     * 获取视图的布局Id
     *
     * @return 布局id
     */
    abstract fun getLayoutResId(): Int

    /**
     * 视图onViewCreated
     *
     * @param view                  视图本身
     * @param savedInstanceState    不为空时，为恢复视图
     */
    abstract override fun onViewCreated(view: View, savedInstanceState: Bundle?)

    /**
     * 获取所在Activity作用域的ViewModel
     *
     * @param vm        需要响应的ViewModel的类
     * @param factory   ViewModel的工厂类
     */
    inline fun <VM : ViewModel> getActivityViewModel(vm: Class<VM>, factory: ViewModelProvider.Factory? = null): VM {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        // Fragments of the same activity that ask for the same class get the same instance.
        return if (factory == null) {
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
    inline fun <VM : ViewModel> getViewModel(
        vm: Class<VM>,
        owner: ViewModelStoreOwner = this,
        factory: ViewModelProvider.Factory? = null
    ): VM {
        // ViewModelProvider.get returns the instance already stored for this class in the owner's
        // store, or creates one there, with the factory if given.
        return if (factory == null) {
            ViewModelProvider(owner).get(vm)
        } else {
            ViewModelProvider(owner, factory).get(vm)
        }
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)

        this.mSystemBar = SystemBar.build(this)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The listener runs after the base handling, and only if one was set.
        cancelListener?.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must happen before the dialog is created, so the style and theme reach the Dialog built
        // in onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.CDComponentArchitectureThemeDialog)
    }

    /**
     * Declared final and returns the base dialog unchanged, so subclasses cannot swap in another
     * Dialog type.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    /**
     * Declared final so every subclass gets the title removal and transparent window. Subclasses
     * choose only the layout, through getLayoutResId.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 去掉标题栏并使用透明背景
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawableResource(R.color.cd_component_architecture_transparent)
        }
        // Passing the container with attachToRoot false gives the inflated layout its layout
        // params without adding it to the container.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Each tracked override calls super first and then reports the new state to the tracking
     * helper.
     */
    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    /**
     * 以允许状态丢失的方式关闭对话框
     */
    override fun dismiss() {
        // Routes every dismiss call to the state-loss variant, so dismissing after the host has
        // saved its state does not throw.
        super.dismissAllowingStateLoss()
    }

    /**
     * 显示对话框，失败时改用允许状态丢失的方式显示
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // A destroyed manager cannot take transactions, so the call returns silently.
        if (manager.isDestroyed) return

        // Any exception from the normal show is printed and the dialog is retried with a
        // state-loss commit. A second failure is only printed, so show never throws.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()

            try {
                showAllowingStateLoss(manager, tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Display the dialog, adding the fragment using an allowing
     * state loss transaction.
     *
     * @param manager The FragmentManager this fragment will be added to.
     * @param tag The tag for this fragment, as per [androidx.fragment.app.FragmentTransaction.add].
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // 通过反射修改父类私有变量
        try {
            // Sets the base class's private flag so the fragment is treated as not dismissed. If
            // the field is missing or inaccessible, the error is printed and the method continues.
            DialogFragment::class.java.getDeclaredField("mDismissed").run {
                isAccessible = true
                set(this@BaseDialogFragment, false)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // 通过反射修改父类私有变量
        try {
            // Marks the dialog as shown by this fragment, as a normal show does, so the base
            // class's dismiss handling applies to it.
            DialogFragment::class.java.getDeclaredField("mShownByMe").run {
                isAccessible = true
                set(this@BaseDialogFragment, true)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Uses commitAllowingStateLoss so the add succeeds even after the host's state is saved.
        // The added state may be lost if the host is later restored.
        manager.beginTransaction().run {
            add(this@BaseDialogFragment, tag)
            commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels after the base teardown, which stops any coroutines still running in this
        // fragment's scope.
        mainScope.cancel()
    }
}
