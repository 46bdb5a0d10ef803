/*
 * Copies the margin popup's seek bar drags into its margin settings and tells the listeners. The
 * four margin bars store the raw progress, redraw the preview and call notifyChanged. The three
 * spacing bars turn progress into a float, show it in their label and call notifySpacingChanged
 * instead. Progress set from code is ignored.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.widget.SeekBar
import com.tormelin.ereader3.tww.R

internal class MarginSeekBarListener(
    private val popView: ReadAdjustMarginPopView
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress set from code, such as restoring saved values, is skipped so it does not write
        // back into the settings or notify listeners.
        if (!fromUser) return

        when (seekBar.id) {
            R.id.bodyMarginLeftSeekBar -> {
                popView.marginSettings.bodyMarginLeft = progress
                popView.refreshPreview()
                popView.changeCallback?.notifyChanged()
            }
            R.id.bodyMarginRightSeekBar -> {
                popView.marginSettings.bodyMarginRight = progress
                popView.refreshPreview()
                popView.changeCallback?.notifyChanged()
            }
            R.id.bodyMarginTopSeekBar -> {
                popView.marginSettings.bodyMarginTop = progress
                popView.refreshPreview()
                popView.changeCallback?.notifyChanged()
            }
            R.id.bodyMarginBottomSeekBar -> {
                popView.marginSettings.bodyMarginBottom = progress
                popView.refreshPreview()
                popView.changeCallback?.notifyChanged()
            }
            R.id.lineSpacingSeekBar -> {
                // Progress maps linearly from 0.5 upward in steps of 0.1, so progress 10 gives
                // 1.5.
                popView.marginSettings.lineSpacing = progress / 10f + 0.5f
                popView.lineSpacingLabel.text = String.format("%.1f", popView.marginSettings.lineSpacing)
                popView.changeCallback?.notifySpacingChanged()
            }
            R.id.paragraphSpacingSeekBar -> {
                // Paragraph spacing starts at 1.0 in steps of 0.1, so progress 5 gives 1.5.
                popView.marginSettings.paragraphSpacing = progress / 10f + 1f
                popView.paragraphSpacingLabel.text = String.format("%.1f", popView.marginSettings.paragraphSpacing)
                popView.changeCallback?.notifySpacingChanged()
            }
            R.id.textLetterSpacingSeekBar -> {
                // Letter spacing is centred on zero: progress 0 gives -0.5, progress 50 gives 0.0,
                // and each step is 0.01, hence the two-decimal label.
                popView.marginSettings.textLetterSpacing = progress / 100f - 0.5f
                popView.letterSpacingLabel.text = String.format("%.2f", popView.marginSettings.textLetterSpacing)
                popView.changeCallback?.notifySpacingChanged()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
