/*
 * Collects small view, unit, file and dialog helpers built as Kotlin extensions. The dp and sp
 * converters scale by screen density or by the text scaling setting. The visibility setters write
 * only on a change. getVisibleAreaPercent measures how much of a view is on screen after removing
 * the largest overlap from other views. The file, dialog and text helpers each guard a platform
 * call against one case: an existing target file, a dialog shown after state is saved, and RTL
 * layout for the added space.
 */
package com.tormelin.ereader.core.kt

import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tormelin.ereader.core.business.CDApplication
import java.io.File

/**
 * Adding 0.5 before truncating rounds to the nearest pixel for positive values; at density 2.625,
 * 3.dp is 7.875 + 0.5 = 8.375, giving 8.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Keeps the +0.5 offset although the result stays a Float, so 1.dpFloat at density 2.0 is 2.5.
 */
val Int.dpFloat: Float
    get() = this * Resources.getSystem().displayMetrics.density + 0.5f

val Int.sp: Float
    get() = this.toFloat().sp

val Float.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Goes through TypedValue with the application's display metrics rather than
 * Resources.getSystem(), so sizes follow the text scaling setting.
 */
val Float.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        CDApplication.appContext.resources.displayMetrics
    )

/**
 * Result runs from 0 to 100: visible pixels minus the single largest cover overlap, as a share of
 * the view's full width times height.
 */
fun View?.getVisibleAreaPercent(maybeCoveredViewList: List<View>? = null): Int {
    if (this == null) {
        return 0
    }
    val rootVisibleRect = Rect()
    // getGlobalVisibleRect returns false when no part is on screen, and otherwise fills
    // rootVisibleRect in window coordinates for the overlap checks below.
    if (visibility != View.VISIBLE || !isShown || !getGlobalVisibleRect(rootVisibleRect)) {
        return 0
    }

    var maxCoveredArea = 0
    // Only the largest overlap is kept, not a sum, so two covers that each hide a quarter count as
    // one quarter.
    maybeCoveredViewList?.filter { it.visibility == View.VISIBLE }?.forEach { view ->
        val childRootVisibleRect = Rect()
        view.getGlobalVisibleRect(childRootVisibleRect)
        if (Rect.intersects(rootVisibleRect, childRootVisibleRect)) {
            // Clipping to the visible rectangle measures only the shared part; view 0..100 square
            // and cover 50..200 square clip to 50..100, area 2500.
            if (childRootVisibleRect.left < rootVisibleRect.left) {
                childRootVisibleRect.left = rootVisibleRect.left
            }
            if (childRootVisibleRect.top < rootVisibleRect.top) {
                childRootVisibleRect.top = rootVisibleRect.top
            }
            if (childRootVisibleRect.right > rootVisibleRect.right) {
                childRootVisibleRect.right = rootVisibleRect.right
            }
            if (childRootVisibleRect.bottom > rootVisibleRect.bottom) {
                childRootVisibleRect.bottom = rootVisibleRect.bottom
            }
            val intersectArea: Int =
                (childRootVisibleRect.right - childRootVisibleRect.left) * (childRootVisibleRect.bottom - childRootVisibleRect.top)
            if (maxCoveredArea < intersectArea) {
                maxCoveredArea = intersectArea
            }
        }
    }

    // The denominator is the full laid-out size, so an uncovered view half scrolled off screen
    // gives 50.
    val rootArea = width * height
    if (rootArea == 0) {
        return 0
    }

    val rootVisibleArea =
        (rootVisibleRect.right - rootVisibleRect.left) * (rootVisibleRect.bottom - rootVisibleRect.top)
    val rootRealVisibleArea = rootVisibleArea - maxCoveredArea

    // Multiplying by 1f avoids integer division; 7500 of 10000 gives 75.
    return (rootRealVisibleArea * 1f / rootArea * 100).toInt()
}

fun View.gone() {
    if (this.visibility == View.GONE) return
    this.visibility = View.GONE
}

fun View.visible() {
    if (this.visibility == View.VISIBLE) return
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    if (this.visibility == View.INVISIBLE) return
    this.visibility = View.INVISIBLE
}

fun View.isConfigurationRtl(): Boolean {
    return this.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}

/**
 * Returns false without touching either file when the target exists; otherwise returns the result
 * of renameTo.
 */
fun File.rename(newFile: File): Boolean {
    if (newFile.exists()) return false
    return this.renameTo(newFile)
}

/**
 * The new name is placed in the same parent directory.
 */
fun File.rename(newName: String): Boolean {
    return this.rename(File(this.parent + File.separator + newName))
}

fun DialogFragment.showSafe(fragmentManager: FragmentManager, tag: String) {
    try {
        // Does nothing after state is saved, once the manager is destroyed, or when the tag is
        // already in use, so repeated calls don't add duplicates; any exception is printed and
        // swallowed.
        if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
            val fragment = fragmentManager.findFragmentByTag(tag)
            if (fragment == null) {
                val beginTransaction = fragmentManager.beginTransaction()
                beginTransaction.add(this, tag)
                beginTransaction.commitAllowingStateLoss()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * The no-break space goes at the end side of the text, first under RTL, per the application
 * configuration; empty strings come back unchanged.
 */
fun String.withItalicOverhangGuard(): String {
    if (this.isEmpty()) return this
    return if (CDApplication.appContext.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        "\u00A0$this"
    } else {
        "$this\u00A0"
    }
}
