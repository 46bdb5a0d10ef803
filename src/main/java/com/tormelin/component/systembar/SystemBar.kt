/*
 * Wraps one Window and its WindowInsetsControllerCompat so callers can show or hide the status and
 * navigation bars, color them, choose light or dark bar icons, and read bar heights from the root
 * window insets. Instances come only from a companion build overload: it resolves a Window from an
 * Activity, Dialog or Fragment, creates the insets controller, records the current bar colors and
 * icon appearance, and marks the instance initialized. With a null window the instance stays
 * uninitialized and its guarded methods return early. Height and visibility queries share the
 * cached rootInsets, which refreshInsets re-reads from the decor view, or schedules for later when
 * the view is not attached yet. The companion also has stateless helpers that take a Window
 * directly and report bar heights or bar presence through callbacks once the decor view is
 * attached, plus flag-based helpers that make the bars transparent.
 */
package com.tormelin.component.systembar

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment

/**
 * 系统栏(状态栏,导航栏)的样式设置
 */
class SystemBar private constructor() {
    /**
     * 是否已经初始化, 如果为true表示当前SystemBar对象是可用的
     */
    private var initialized = false

    /**
     * Set in build and cleared by release; most methods dereference it with !! only after the
     * initialized check has passed.
     */
    private var window: Window? = null
    /**
     * Created in build from the window and the optional view; every show, hide and icon-appearance
     * call goes through it.
     */
    private var insetsController: WindowInsetsControllerCompat? = null
    /**
     * Last insets read by refreshInsets; stays null until the decor view has been attached and
     * read at least once, and every height getter then reports 0.
     */
    private var rootInsets: WindowInsetsCompat? = null

    //#region 获取系统栏默认状态信息

    private var mDefaultStatusBarTextColorDark = false
    /**
     * Together with the field above, these record the window's bar icon appearance and bar colors
     * at build time, before this object changes anything.
     */
    private var mDefaultNavigationBarTextColorDark = false
    private var mDefaultStatusBarColor = 0
    private var mDefaultNavigationBarColor = 0

    //#endregion

    //#region 设置系统栏行为

    /**
     * 设置全屏模式
     */
    fun setFullscreenMode(fullscreen: Boolean) {
        // Each public setter starts with this guard, so an instance built from a null window
        // ignores all calls instead of throwing on window!!.
        if (!initialized) return
        if (fullscreen) {
            // Passing false lets content draw behind the bars; hiding them afterwards gives a
            // full-screen layout that the user can bring back with a swipe.
            WindowCompat.setDecorFitsSystemWindows(window!!, false)
            setSystemBarVisible(false)
        } else {
            // Restoring decor fitting first means the content is inset again by the time the bars
            // reappear.
            WindowCompat.setDecorFitsSystemWindows(window!!, true)
            setSystemBarVisible(true)
        }
    }

    /**
     * 进入App沉浸模式
     */
    fun startImmersiveMode(
        @ColorInt statusBarColor: Int = Color.TRANSPARENT,
        @ColorInt navigationBarColor: Int = Color.TRANSPARENT
    ) {
        if (!initialized) return
        // Content is laid out edge to edge but the bars stay visible; with the default TRANSPARENT
        // arguments the app content shows through both bars.
        WindowCompat.setDecorFitsSystemWindows(window!!, false)
        window!!.statusBarColor = statusBarColor
        window!!.navigationBarColor = navigationBarColor
    }

    /**
     * 停止沉浸模式
     */
    fun stopImmersiveMode() {
        if (!initialized) return
        // Only restores decor fitting; bar colors set by startImmersiveMode are left as they are.
        WindowCompat.setDecorFitsSystemWindows(window!!, true)
    }

    /**
     * 设置系统栏是否显示(状态栏+导航栏同时处理)
     */
    fun setSystemBarVisible(visible: Boolean) {
        if (!initialized) return
        if (visible) {
            // systemBars() covers both the status bar and the navigation bar, so one call changes
            // both.
            insetsController!!.show(WindowInsetsCompat.Type.systemBars())
        } else {
            // The swipe behavior is set on each hide, so bars hidden through any of the three
            // visibility methods reappear temporarily on a swipe and then hide again.
            insetsController!!.hide(WindowInsetsCompat.Type.systemBars())
            // 提示用户可以将隐藏的系统栏调出
            insetsController!!.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    //#endregion

    //#region 设置状态栏

    /**
     * 设置状态栏是否显示
     */
    fun setStatusBarVisible(visible: Boolean) {
        if (!initialized) return
        if (visible) {
            // Only the status bar type is touched; the navigation bar keeps its current
            // visibility.
            insetsController!!.show(WindowInsetsCompat.Type.statusBars())
        } else {
            insetsController!!.hide(WindowInsetsCompat.Type.statusBars())
            // 提示用户可以将隐藏的系统栏调出
            insetsController!!.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColor(@ColorInt color: Int) {
        if (!initialized) return
        this.window!!.let { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The window paints statusBarColor only when it draws the system bar backgrounds
            // itself, so this flag is added before the color is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * 设置状态栏图标和文字的深浅色
     */
    fun setStatusBarTextColorDark(isDarkTextColor: Boolean) {
        if (!initialized) return
        // In WindowInsetsControllerCompat, a true value for isAppearanceLightStatusBars means a
        // light bar background, so the system draws dark icons and text.
        insetsController!!.isAppearanceLightStatusBars = isDarkTextColor
    }

    /**
     * 根据[statusBarAreaColor]颜色判断应该使用深色还是浅色的状态栏文字颜色
     */
    fun setStatusBarTextColorAutoLightOrDark(@ColorInt statusBarAreaColor: Int) {
        if (!initialized) return
        // Only the int 0 (fully transparent black) takes this branch; other colors with zero alpha
        // go through the luminance test.
        if (statusBarAreaColor == Color.TRANSPARENT) {
            // 状态栏透明时, 使用深色状态栏字体
            insetsController!!.isAppearanceLightStatusBars = true
            return
        }
        // Relative luminance ranges from 0 to 1. For example, white 0xFFFFFFFF gives 1.0 and gets
        // dark icons, while mid gray 0xFF808080 gives about 0.22 and gets light icons.
        val lightbgColor = ColorUtils.calculateLuminance(statusBarAreaColor) >= 0.5
        insetsController!!.isAppearanceLightStatusBars = lightbgColor
    }

    //#endregion

    //#region 设置导航栏

    /**
     * 设置导航栏显示
     */
    fun setNavigationBarVisible(visible: Boolean) {
        if (!initialized) return
        if (visible) {
            // Only the navigation bar type is touched; the status bar keeps its current
            // visibility.
            insetsController!!.show(WindowInsetsCompat.Type.navigationBars())
        } else {
            insetsController!!.hide(WindowInsetsCompat.Type.navigationBars())
            // 提示用户可以将隐藏的系统栏调出
            insetsController!!.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * 设置导航栏颜色
     */
    fun setNavigationBarColor(@ColorInt color: Int) {
        if (!initialized) return
        this.window!!.let { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // As with the status bar, the background-drawing flag is needed before
            // navigationBarColor takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = color
        }
    }

    /**
     * 设置导航栏分割线的颜色
     *
     * 仅在API Level 28+生效
     */
    fun setNavigationBarDividerColor(@ColorInt color: Int) {
        if (!initialized) return
        // navigationBarDividerColor exists only from API 28 (P), so on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        window!!.navigationBarDividerColor = color
    }

    /**
     * 设置导航栏图标和文字的深浅色
     */
    fun setNavigationBarTextColorDark(isDarkTextColor: Boolean) {
        if (!initialized) return
        // True asks for dark navigation bar icons, for use on a light navigation bar background.
        insetsController!!.isAppearanceLightNavigationBars = isDarkTextColor
    }

    /**
     * 根据[navigationBarAreaColor]颜色判断应该使用深色还是浅色的导航栏文字颜色
     */
    fun setNavigationBarTextColorAutoLightOrDark(@ColorInt navigationBarAreaColor: Int) {
        if (!initialized) return
        // Same rule as the status bar version: an exact 0 color gets dark icons, and any other
        // value is decided by luminance with the 0.5 threshold.
        if (navigationBarAreaColor == Color.TRANSPARENT) {
            // 导航栏透明时, 使用深色导航栏字体
            insetsController!!.isAppearanceLightNavigationBars = true
            return
        }
        val lightbgColor = ColorUtils.calculateLuminance(navigationBarAreaColor) >= 0.5
        insetsController!!.isAppearanceLightNavigationBars = lightbgColor
    }

    //#endregion

    //#region 公开的工具方法

    /**
     * 判断是否是刘海/水滴/打孔屏
     */
    fun isNotchScreen(): Boolean {
        if (!initialized) return false
        // The display cutout API exists only from API 28, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // rootWindowInsets is null until the decor view is attached, in which case the check
            // falls through to false.
            val windowInsets = window!!.decorView.rootWindowInsets
            if (windowInsets != null) {
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    // A cutout counts only if it has at least one bounding rectangle; an empty
                    // cutout list reports no notch.
                    val rectSize = displayCutout.boundingRects.size
                    if (rectSize > 0) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 是否显示状态栏
     */
    fun isStatusBarVisible(): Boolean {
        if (!initialized) return false
        // The insets are re-read before the check; if the decor view is not attached yet, the
        // check uses the previously cached value or false.
        refreshInsets()
        // The bar must be reported visible and also have a non-zero top inset, so a bar that is
        // visible but takes no space counts as hidden.
        return (rootInsets?.isVisible(WindowInsetsCompat.Type.statusBars()) ?: false) &&
                getStatusBarHeight() > 0
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(): Int {
        // This getter has no initialized check; with a null window, refreshInsets does nothing and
        // the cached insets, if any, decide the result.
        refreshInsets()
        val inset = rootInsets?.getInsets(WindowInsetsCompat.Type.statusBars())
        // The status bar height is read as the top inset of the statusBars type, and 0 when no
        // insets are cached.
        return inset?.top ?: 0
    }

    /**
     * 不管状态栏是否显示, 获到状态栏的高度
     */
    fun getStatusBarHeightIgnoringVisibility(): Int {
        refreshInsets()
        // getInsetsIgnoringVisibility returns the space the bar would take even while hidden, so
        // this stays non-zero after setStatusBarVisible(false).
        val inset = rootInsets?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        return inset?.top ?: 0
    }

    /**
     * 获取当前状态栏颜色, 未初始化时返回-1
     */
    fun getCurrentStatusBarColor(): Int {
        // -1 is also the ARGB int for opaque white, so the return value alone does not tell an
        // uninitialized instance from a white bar.
        if (!initialized) return -1
        return window!!.statusBarColor
    }

    /**
     * 判断状态栏的图标和字体是否是深色
     */
    fun isCurrentStatusBarTextColorDark(): Boolean {
        // Before initialization this reports dark icons.
        if (!initialized) return true
        return insetsController!!.isAppearanceLightStatusBars
    }

    /**
     * 导航栏是否显示中
     */
    fun isNavigationBarVisible(): Boolean {
        if (!initialized) return false
        refreshInsets()
        // As for the status bar, the navigation bar must be visible and also take a non-zero
        // bottom inset.
        return (rootInsets?.isVisible(WindowInsetsCompat.Type.navigationBars()) ?: false) &&
                getNavigationBarHeight() > 0
    }

    /**
     * 获取导航栏的高度
     */
    fun getNavigationBarHeight(): Int {
        refreshInsets()
        val inset = rootInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())
        // The navigation bar height is taken from the bottom inset; a navigation bar placed at the
        // side of the screen gives 0 here.
        return inset?.bottom ?: 0
    }

    /**
     * 不管导航是否显示, 获到导航栏的高度
     */
    fun getNavigationBarHeightIgnoringVisibility(): Int {
        refreshInsets()
        // Reports the bottom space the navigation bar would use even while it is hidden.
        val inset = rootInsets?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
        return inset?.bottom ?: 0
    }

    /**
     * 获取当前导航栏颜色, 未初始化时返回-1
     */
    fun getCurrentNavigationBarColor(): Int {
        // Same -1 value as getCurrentStatusBarColor when uninitialized.
        if (!initialized) return -1
        return window!!.navigationBarColor
    }

    /**
     * 判断导航栏的图标和字体是否是深色
     */
    fun isCurrentNavigationBarTextColorDark(): Boolean {
        if (!initialized) return true
        return insetsController!!.isAppearanceLightNavigationBars
    }

    /**
     * 释放资源
     */
    fun release() {
        // Drops the references to the window, controller and insets; the initialized flag is left
        // unchanged.
        window = null
        insetsController = null
        rootInsets = null
    }

    //#endregion

    //#region 内部方法

    private fun refreshInsets() {
        // Insets are re-read on each call while a window is set, so later height queries see the
        // current state of the bars.
        if (window != null) {
            // getRootWindowInsets gives useful values only once the decor view is attached.
            if (window!!.decorView.isAttachedToWindow) {
                rootInsets = ViewCompat.getRootWindowInsets(window!!.decorView)
            } else {
                // Before attachment, the read is posted to the decor view's queue; the current
                // call still returns with the old cached insets, and only later calls see the new
                // value.
                window!!.decorView.let { decorView ->
                    decorView.post(this::updateRootInsets)
                }
            }
        }
    }

    /**
     * Runs from the posted message and replaces the cached insets with whatever the decor view
     * reports at that time.
     */
    private fun updateRootInsets() {
        rootInsets = ViewCompat.getRootWindowInsets(window!!.decorView)
    }

    //#endregion

    interface OnSystemBarHeightListener {
        /**
         * Called once per request with the top inset of the system bars as the status bar height
         * and their bottom inset as the navigation bar height, in pixels.
         */
        fun onSystemBarHeight(statusBarHeight: Int, navigationBarHeight: Int)
    }

    interface BooleanValueCallback {
        /**
         * Receives the result of hasStatusBar or hasNavigationBar.
         */
        fun onBoolean(booleanValue: Boolean)
    }

    companion object {

        @JvmStatic
        fun getSystemBarHeight(
            window: Window,
            listener: OnSystemBarHeightListener,
            ignoringVisibility: Boolean,
        ) {
            // If the decor view is already attached, the listener is called right away, before
            // this method returns.
            if (window.decorView.isAttachedToWindow) {
                val statusBarInsets =
                    if (ignoringVisibility) {
                        // With ignoringVisibility set, hidden bars still report their size.
                        ViewCompat.getRootWindowInsets(window.decorView)
                            ?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
                    } else {
                        ViewCompat.getRootWindowInsets(window.decorView)
                            ?.getInsets(WindowInsetsCompat.Type.systemBars())
                    }

                // If no root insets are available, both heights are reported as 0 rather than
                // skipping the callback.
                listener.onSystemBarHeight(statusBarInsets?.top ?: 0, statusBarInsets?.bottom ?: 0)
            } else {
                // 等待decorView attach后再获取, 只监听一次, 然后就把自己移除
                window.decorView.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // The listener removes itself first, so it fires only on the first
                        // attachment and later re-attachments do not call the listener again.
                        window.decorView.removeOnAttachStateChangeListener(this)
                        val statusBarInsets =
                            if (ignoringVisibility) {
                                ViewCompat.getRootWindowInsets(window.decorView)
                                    ?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
                            } else {
                                ViewCompat.getRootWindowInsets(window.decorView)
                                    ?.getInsets(WindowInsetsCompat.Type.systemBars())
                            }
                        listener.onSystemBarHeight(
                            statusBarInsets?.top ?: 0,
                            statusBarInsets?.bottom ?: 0
                        )
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }

        /**
         * 判断是否有状态栏
         */
        @JvmStatic
        fun hasStatusBar(window: Window, callback: BooleanValueCallback) {
            // Unlike getSystemBarHeight, this check calls back only when insets exist; if the view
            // is attached but the insets are null, the callback is never made.
            if (window.decorView.isAttachedToWindow) {
                val rootWindowInsets = ViewCompat.getRootWindowInsets(window.decorView)

                if (rootWindowInsets != null) {
                    // Has a status bar only when the bar is visible and its top inset is greater
                    // than 0.
                    callback.onBoolean(
                        (rootWindowInsets.isVisible(WindowInsetsCompat.Type.statusBars()) && rootWindowInsets.getInsets(
                            WindowInsetsCompat.Type.statusBars()
                        ).top > 0)
                    )
                }
            } else {
                // 等待decorView attach后再获取, 只监听一次, 然后就把自己移除
                window.decorView.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        window.decorView.removeOnAttachStateChangeListener(this)

                        // Returning here also skips the callback, and since the attach listener
                        // was already removed, no later answer follows.
                        val rootWindowInsets =
                            ViewCompat.getRootWindowInsets(window.decorView) ?: return
                        callback.onBoolean(
                            (rootWindowInsets.isVisible(WindowInsetsCompat.Type.statusBars()) && rootWindowInsets.getInsets(
                                WindowInsetsCompat.Type.statusBars()
                            ).top > 0)
                        )
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }

        /**
         * 判断是否有导航栏
         */
        @JvmStatic
        fun hasNavigationBar(window: Window, callback: BooleanValueCallback) {
            if (window.decorView.isAttachedToWindow) {
                val rootWindowInsets = ViewCompat.getRootWindowInsets(window.decorView)

                if (rootWindowInsets != null) {
                    // Has a navigation bar only when it is visible and its bottom inset is greater
                    // than 0; a side-placed navigation bar therefore reports false.
                    callback.onBoolean(
                        (rootWindowInsets.isVisible(WindowInsetsCompat.Type.navigationBars()) && rootWindowInsets.getInsets(
                            WindowInsetsCompat.Type.navigationBars()
                        ).bottom > 0)
                    )
                }
            } else {
                // 等待decorView attach后再获取, 只监听一次, 然后就把自己移除
                window.decorView.addOnAttachStateChangeListener(object :
                    View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // One-shot, as in hasStatusBar: the listener is removed before the insets
                        // are read.
                        window.decorView.removeOnAttachStateChangeListener(this)

                        val rootWindowInsets =
                            ViewCompat.getRootWindowInsets(window.decorView) ?: return
                        callback.onBoolean(
                            (rootWindowInsets.isVisible(WindowInsetsCompat.Type.navigationBars()) && rootWindowInsets.getInsets(
                                WindowInsetsCompat.Type.navigationBars()
                            ).bottom > 0)
                        )
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }

        /**
         * 透明化虚拟导航栏
         */
        fun transparentNavigationBar(window: Window) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 (Q) the system may draw a contrast scrim behind a transparent
                // navigation bar; turning enforcement off keeps it fully transparent.
                window.isNavigationBarContrastEnforced = false
            }
            window.navigationBarColor = Color.TRANSPARENT
            // The layout flags are ORed into the existing systemUiVisibility, so flags set earlier
            // stay in place while content is laid out behind the navigation and status bars.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        /**
         * 透明化状态栏
         */
        fun transparentStatusBar(window: Window) {
            // A translucent status flag would override the color, so it is cleared before the
            // window is told to draw the bar background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // LAYOUT_FULLSCREEN lets content extend under the status bar and LAYOUT_STABLE keeps
            // inset values steady while bars show and hide.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }

        //#region 构建

        @JvmStatic
        @JvmOverloads
        fun build(activity: Activity, view: View? = null): SystemBar {
            val window = activity.window
            return build(window, view)
        }

        @JvmStatic
        @JvmOverloads
        fun build(dialog: Dialog, view: View? = null): SystemBar {
            // Dialog.window can be null, in which case the window overload returns an
            // uninitialized instance.
            val window = dialog.window
            return build(window, view)
        }

        @JvmStatic
        @JvmOverloads
        fun build(window: Window?, view: View? = null): SystemBar {
            // The constructor is private, so every instance passes through this method.
            val systemBar = SystemBar()
            systemBar.window = window
            window?.let { window ->
                systemBar.apply {
                    // The controller is created before the icon appearance is read from it,
                    // because both recorded appearance fields come from the controller.
                    insetsController = newWindowInsetsController(window, view)
                    // Reads the insets now if the decor view is attached, otherwise posts the read
                    // to run later.
                    refreshInsets()
                    mDefaultStatusBarColor = window.statusBarColor
                    mDefaultNavigationBarColor = window.navigationBarColor
                    mDefaultStatusBarTextColorDark =
                        insetsController!!.isAppearanceLightStatusBars
                    mDefaultNavigationBarTextColorDark =
                        insetsController!!.isAppearanceLightNavigationBars
                    // Set only at the end and only when a window exists, so a null window leaves
                    // every guarded method returning early.
                    initialized = true
                }
            }
            return systemBar
        }

        @JvmStatic
        @JvmOverloads
        fun build(fragment: Fragment, view: View? = null): SystemBar {
            // A fragment not attached to an activity gives a null window and therefore an
            // uninitialized instance.
            val window = fragment.activity?.window
            return build(window, view)
        }

        //#endregion

        @JvmStatic
        fun newWindowInsetsController(
            window: Window,
            view: View? = null
        ): WindowInsetsControllerCompat {
            // When view is null the decor view is used to obtain the controller.
            return WindowCompat.getInsetsController(window, view ?: window.decorView)!!
        }
    }
}
