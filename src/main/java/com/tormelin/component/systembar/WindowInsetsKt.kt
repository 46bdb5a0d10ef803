/*
 * Helpers that let a view react to window insets. A listener registration records the view's
 * padding and margins once, before any inset changes them. It passes those baselines and each new
 * insets object to a callback, and asks for insets to be dispatched once the view is attached.
 * Other helpers walk a context up to its Activity's window to get an insets controller, and
 * combine inset types into top, bottom, content and keyboard safe areas.
 */
package com.tormelin.component.systembar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 为滚动容器 View 应用底部 WindowInset：在其初始底部内边距上加上系统窗口底部 inset。
 */
fun View.applyBottomWindowInsetForScrollingView(scrollingView: ViewGroup) {

    // With clipping off, list content can scroll through the added bottom padding instead of being
    // cut off at its edge.
    scrollingView.clipToPadding = false
    // Kept as a fixed baseline so each dispatch sets bottom to initial plus inset: with 16 and an
    // inset of 48, every pass gives 64, never 112.
    val initialPadding = scrollingView.recordInitialPaddingForView()

    doOnApplyWindowInsets { compat, p, _ ->
        scrollingView.apply {
            compat.apply {
                // Only the bottom padding changes; left, top and right keep their current values.
                setPadding(paddingLeft, paddingTop, paddingRight, initialPadding.bottom + systemWindowInsetBottom)
            }
        }
    }
}

/** 为 view 设置监听 WindowInset 的函数，并在 view 被 attached 后请求应用 insets */
fun View.doOnApplyWindowInsets(
    block: (
        insets: WindowInsetsCompat,
        viewPaddingInitial: InitialPadding,
        viewMarginInitial: InitialMargin
    ) -> Unit
) {
    // Captured at registration, so later callbacks see the original values even after the block
    // has changed them.
    val viewPaddingInitial = this.recordInitialPaddingForView()
    val initialMargin = this.recordInitialMarginForView()

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(insets, viewPaddingInitial, initialMargin)
        // The insets are returned unchanged, so they are not consumed.
        insets
    }

    requestApplyInsetsWhenAttached()
}

fun View.requestApplyInsetsWhenAttached() {
    // A detached view has no window to dispatch insets from, so the request waits until the view
    // is attached.
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself, so it fires on the first attach only.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

fun View.recordInitialPaddingForView(): InitialPadding =
    InitialPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)

fun View.recordInitialMarginForView(): InitialMargin = InitialMargin(
    if (layoutParams is ViewGroup.MarginLayoutParams) (layoutParams as ViewGroup.MarginLayoutParams).marginStart else 0,
    (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    if (layoutParams is ViewGroup.MarginLayoutParams) (layoutParams as ViewGroup.MarginLayoutParams).marginEnd else 0,
    (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
)

/** 移除 WindowInsets 监听，忽略其中的异常 */
fun View.removeOnApplyWindowInsetsListener() {
    runCatching {
        ViewCompat.setOnApplyWindowInsetsListener(this, null)
    }
}

fun Context.findWindow(): Window? {
    var context = this

    // This follows the baseContext chain and returns null when no Activity is wrapped, as with an
    // application context.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context.window
        }
        context = context.baseContext
    }

    return null
}

fun View.getWindowInsetsControllerCompat(): WindowInsetsControllerCompat? {
    val window = context.findWindow() ?: return null
    return WindowCompat.getInsetsController(window, this)
}

/**
 * Combining types in one mask yields the largest inset per side, so a cutout taller than the
 * status bar wins.
 */
fun WindowInsetsCompat.getTopSafeInsets(): Insets = getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())

/** 获取底部安全区域，包括导航栏和刘海区域。*/
fun WindowInsetsCompat.getBottomSafeInsets(): Insets = getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())

fun WindowInsetsCompat.getContentSafeInsets(): Insets = getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

/** 获取键盘占用的高度和底部安全区域的高度的最大值 */
fun WindowInsetsCompat.getImeOrNavigationBarBottomInset(): Int =
    maxOf(
        getBottomSafeInsets().bottom,
        getInsets(WindowInsetsCompat.Type.ime()).bottom
    )

/** A view's padding (start/end, so right-to-left aware) as it was before any inset was applied. */
data class InitialPadding(val start: Int, val top: Int, val end: Int, val bottom: Int)

/** A view's margins as they were before any inset was applied. */
data class InitialMargin(val start: Int, val top: Int, val end: Int, val bottom: Int)

/**
 * The JvmName keeps this getter from clashing on the JVM with the getTopSafeInsets extension
 * function, which has the same signature.
 */
val WindowInsetsCompat.topSafeInsets: Insets
    @JvmName("topSafeInsets") get() = getTopSafeInsets()

val WindowInsetsCompat.bottomSafeInsets: Insets
    @JvmName("bottomSafeInsets") get() = getBottomSafeInsets()
