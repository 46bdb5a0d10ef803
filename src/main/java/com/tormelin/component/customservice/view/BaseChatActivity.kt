/*
 * Base activity for the chat screens: it colours the system bars and keeps
 * CDCustomService.isInCustomServiceModule true while one of these screens is resumed.
 */
package com.tormelin.component.customservice.view

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.systembar.SystemBar

/**
 * 客服各界面的基类：系统栏颜色，以及是否处于客服模块中
 */
open class BaseChatActivity : AppCompatActivity() {

    private val systemBar by lazy { SystemBar.build(this) }

    fun setSystemBarColors(statusBarColor: Int, navigationBarColor: Int, navigationBarDividerColor: Int) {
        setLightStatusBar(statusBarColor)
        systemBar.setNavigationBarColor(navigationBarColor)
        // Light colours get dark text: white has luminance 1.0 and gets dark text, black has 0 and
        // gets light text.
        systemBar.setNavigationBarTextColorDark(ColorUtils.calculateLuminance(navigationBarColor) > 0.5)
        systemBar.setNavigationBarDividerColor(navigationBarDividerColor)
    }

    fun setLightStatusBar(statusBarColor: Int) {
        systemBar.setStatusBarColor(statusBarColor)
        // Status bar text is always dark here, so the colour passed in should be light enough to
        // read it on.
        systemBar.setStatusBarTextColorDark(true)
    }

    override fun onResume() {
        super.onResume()
        CDCustomService.isInCustomServiceModule = true
    }

    /**
     * When one chat screen opens another, the old screen's onPause runs before the new one's
     * onResume, so the flag ends up true.
     */
    override fun onPause() {
        super.onPause()
        CDCustomService.isInCustomServiceModule = false
    }
}
