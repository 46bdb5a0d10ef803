/*
 * Drives ReadBookControl directly and through its two popups, then reads the stored values back
 * from the reading prefs to check that each setting reaches both. The control and the prefs are
 * obtained through static accessors, and this class resets neither between tests.
 */
package com.tormelin.ereader.readerengine

import android.view.View
import com.tormelin.app.ereader.R
import androidx.test.core.app.ApplicationProvider
import com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView
import com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper

/** Reading settings: what the popups set is kept in ReadBookControl and in the reading prefs. */
@RunWith(RobolectricTestRunner::class)
class ReadSettingsTest {
    private val control = ReadBookControl.getInstance()
    private val prefs = AppPreferencesHelper.getReadingPrefs()

    @Test
    fun settingsPersist() {
        control.setTextSize(22)
        control.setPageMode(3)
        control.setBrightness(90)
        assertEquals(22, prefs.getInt(ReadBookControl.textSizeKey))
        assertEquals(3, prefs.getInt(ReadBookControl.pageModeKey))
        assertEquals(90, prefs.getInt(ReadBookControl.brightnessKey))
    }

    @Test
    fun spacingPresetAppliesAndPersists() {
        val pop = ReadAdjustMarginPopView(ApplicationProvider.getApplicationContext(), null)
        pop.findViewById<View>(R.id.doubleSpacingBtn).performClick()
        // The double spacing preset sets line spacing 1.2 on the control and paragraph spacing 1.8
        // in the prefs; a delta of 0 demands exact floats.
        assertEquals(1.2f, control.lineSpacing, 0f)
        assertEquals(1.8f, prefs.getFloat(ReadBookControl.paragraphSpacingKey), 0f)
        pop.findViewById<View>(R.id.defaultSpacingBtn).performClick()
        // The default preset puts defaultLineSpacingZh back into the prefs.
        assertEquals(ReadBookControl.defaultLineSpacingZh, prefs.getFloat(ReadBookControl.lineSpacingKey), 0f)
    }

    @Test
    fun refreshingTheSettingsKeepsSystemBrightness() {
        control.setUseSystemBrightness(true)
        val pop = ReadSettingsPopView(ApplicationProvider.getApplicationContext(), null)
        // Sets the brightness from the bar's inverted progress while system brightness is on, so
        // progress 100 gives 155. refreshAll must then leave system brightness on and its button
        // selected.
        control.setBrightness(255 - pop.brightnessView.progress)
        pop.refreshAll()
        assertTrue(control.useSystemBrightness)
        assertTrue(pop.useSystemBrightnessBtn.isSelected)
    }
}
