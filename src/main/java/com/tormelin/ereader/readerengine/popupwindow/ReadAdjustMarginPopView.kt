/*
 * Shows a panel of controls for the reader's letter spacing, line spacing, paragraph spacing and
 * four body margins, and stores each change in the object returned by
 * ReadBookControl.getInstance(). Float settings become integer seek bar steps through a scale: 100
 * for letter spacing and 10 for line and paragraph spacing. Margins map one to one. User drags and
 * the +/- buttons both go through the shared seek bar listener, which turns progress back into a
 * value, stores it, updates the text and then calls Callback. Preset buttons store values directly
 * and call refreshValues, which reads every value back from bookControl.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.tormelin.app.ereader.R
import com.tormelin.ereader.readerengine.ReadBookControl
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.util.Locale

/**
 * Implements View.OnClickListener itself, so one onClick handles every preset and +/- button,
 * while all seek bars share seekBarChangeListener.
 */
class ReadAdjustMarginPopView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Presets that set line spacing and paragraph spacing together; they leave letter spacing and
     * margins unchanged.
     */
    lateinit var singleSpacingBtn: TextView
    lateinit var doubleSpacingBtn: TextView
    lateinit var tripleSpacingBtn: TextView
    lateinit var defaultSpacingBtn: TextView

    /**
     * Each adjustable setting has the same four views: a minus button, a plus button, a seek bar
     * whose progress encodes the value, and a text showing the value.
     */
    lateinit var reduceTextLetterSpacingBtn: ImageView
    lateinit var increaseTextLetterSpacingBtn: ImageView
    lateinit var textLetterSpacingSeekBar: AppCompatSeekBar
    lateinit var textLetterSpacingValueView: TextView

    lateinit var reduceLineSpacingBtn: ImageView
    lateinit var increaseLineSpacingBtn: ImageView
    lateinit var lineSpacingSeekBar: AppCompatSeekBar
    lateinit var lineSpacingValueView: TextView

    lateinit var reduceParagraphSpacingBtn: ImageView
    lateinit var increaseParagraphSpacingBtn: ImageView
    lateinit var paragraphSpacingSeekBar: AppCompatSeekBar
    lateinit var paragraphSpacingValueView: TextView

    /**
     * Margins are whole numbers from 0 to 100, so the seek bar progress equals the margin value.
     */
    lateinit var reduceBodyMarginLeftBtn: ImageView
    lateinit var increaseBodyMarginLeftBtn: ImageView
    lateinit var bodyMarginLeftSeekBar: AppCompatSeekBar
    lateinit var bodyMarginLeftValueView: TextView

    lateinit var reduceBodyMarginTopBtn: ImageView
    lateinit var increaseBodyMarginTopBtn: ImageView
    lateinit var bodyMarginTopSeekBar: AppCompatSeekBar
    lateinit var bodyMarginTopValueView: TextView

    lateinit var reduceBodyMarginRightBtn: ImageView
    lateinit var increaseBodyMarginRightBtn: ImageView
    lateinit var bodyMarginRightSeekBar: AppCompatSeekBar
    lateinit var bodyMarginRightValueView: TextView

    lateinit var reduceBodyMarginBottomBtn: ImageView
    lateinit var increaseBodyMarginBottomBtn: ImageView
    lateinit var bodyMarginBottomSeekBar: AppCompatSeekBar
    lateinit var bodyMarginBottomValueView: TextView

    /**
     * Called only after the new value is already stored in bookControl. Margin and spacing changes
     * are reported separately, and neither call carries the value.
     */
    interface Callback {
        fun onMarginChanged()

        fun onSpacingChanged()
    }

    /**
     * Every read and write of a setting in this view goes through this one object, fetched once
     * when the view is built.
     */
    private val bookControl = ReadBookControl.getInstance()

    /**
     * Null until setListener is called; until then changes are still stored, but no one is
     * notified.
     */
    private var listener: Callback? = null

    /**
     * Branches on the view id to choose the setting, then applies the inverse of the mapping used
     * in refreshValues.
     */
    private val seekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only drags by the user and +/- steps (see step) are handled here. When refreshValues
            // sets progress in code, this listener is called again with fromUser false and does
            // nothing, so no loop starts.
            if (fromUser) {
                when (seekBar.id) {
                    R.id.textLetterSpacingSeekBar -> {
                        // Inverse of setupFloatSeekBar with min -50 and scale 100: progress 60
                        // gives 60/100 - 0.5 = 0.10. The text is read back from bookControl after
                        // the store, not computed from progress.
                        bookControl.setLetterSpacing(progress / 100f - 0.5f)

                        textLetterSpacingValueView.text = String.format(
                            Locale.US,
                            "%.2f",
                            bookControl.letterSpacing
                        )
                        listener?.onSpacingChanged()
                    }
                    R.id.lineSpacingSeekBar -> {
                        // Progress 0..25 maps to 0.5..3.0; for example, progress 7 gives 7/10 +
                        // 0.5 = 1.2.
                        bookControl.setLineSpacing(progress / 10f + 0.5f)
                        lineSpacingValueView.text = String.format(
                            Locale.US,
                            "%.1f",
                            bookControl.lineSpacing
                        )
                        listener?.onSpacingChanged()
                    }
                    R.id.paragraphSpacingSeekBar -> {
                        // Progress 0..90 maps to 1.0..10.0; for example, progress 8 gives 8/10 + 1
                        // = 1.8.
                        bookControl.setParagraphSpacing(progress / 10f + 1f)
                        paragraphSpacingValueView.text = String.format(
                            Locale.US,
                            "%.1f",
                            bookControl.paragraphSpacing
                        )
                        listener?.onSpacingChanged()
                    }
                    R.id.bodyMarginLeftSeekBar -> {
                        // The store must come before refreshValues, which reads from bookControl;
                        // in the other order the dragged bar would be pushed back to its old
                        // value.
                        bookControl.setBodyMarginLeft(progress)
                        // The margin branches set no text directly; refreshValues rewrites this
                        // text together with every other bar and text.
                        refreshValues()
                        listener?.onMarginChanged()
                    }
                    R.id.bodyMarginTopSeekBar -> {
                        bookControl.setBodyMarginTop(progress)
                        refreshValues()
                        listener?.onMarginChanged()
                    }
                    R.id.bodyMarginRightSeekBar -> {
                        bookControl.setBodyMarginRight(progress)
                        refreshValues()
                        listener?.onMarginChanged()
                    }
                    R.id.bodyMarginBottomSeekBar -> {
                        bookControl.setBodyMarginBottom(progress)
                        refreshValues()
                        listener?.onMarginChanged()
                    }
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        // Once the finger lifts, reports the seek bar to the Sensors Data tracking helper as a
        // click, so a drag is reported when it ends and not on each progress change.
        @SensorsDataInstrumented
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
        }
    }

    /**
     * Runs after the property initializers above it, so bookControl and seekBarChangeListener
     * already exist when initViews uses them.
     */
    init {
        initViews(context)
    }

    /**
     * Copies every stored value from bookControl into its seek bar and value text. It runs at
     * inflation, after a preset and after each margin change.
     */
    fun refreshValues() {

        // A scale of 100 gives letter spacing steps of 0.01 over -0.5..0.5, which is progress
        // 0..100.
        setupFloatSeekBar(
            textLetterSpacingSeekBar, textLetterSpacingValueView,
            bookControl.letterSpacing, -0.5f, 0.5f, 100
        )

        // Steps of 0.1 over 0.5..3.0, which is progress 0..25.
        setupFloatSeekBar(
            lineSpacingSeekBar, lineSpacingValueView,
            bookControl.lineSpacing, 0.5f, 3f, 10
        )

        // Steps of 0.1 over 1.0..10.0, which is progress 0..90.
        setupFloatSeekBar(
            paragraphSpacingSeekBar, paragraphSpacingValueView,
            bookControl.paragraphSpacing, 1f, 10f, 10
        )

        // All four margins share the range 0..100 in steps of 1.
        setupIntSeekBar(
            bodyMarginLeftSeekBar, bodyMarginLeftValueView,
            bookControl.bodyMarginLeft, 0, 100
        )

        setupIntSeekBar(
            bodyMarginTopSeekBar, bodyMarginTopValueView,
            bookControl.bodyMarginTop, 0, 100
        )

        setupIntSeekBar(
            bodyMarginRightSeekBar, bodyMarginRightValueView,
            bookControl.bodyMarginRight, 0, 100
        )

        setupIntSeekBar(
            bodyMarginBottomSeekBar, bodyMarginBottomValueView,
            bookControl.bodyMarginBottom, 0, 100
        )
    }

    /**
     * Progress is the offset from minValue. The text shows value itself, even when value is
     * outside min..max and the seek bar clamps the progress. If valueTextView is null, only the
     * bar is set.
     */
    fun setupIntSeekBar(
        seekBar: AppCompatSeekBar,
        valueTextView: TextView?,
        value: Int,
        minValue: Int,
        maxValue: Int,
    ) {
        // max is set before progress, so a progress above the bar's previous max is not clamped to
        // that old max.
        seekBar.max = maxValue - minValue
        seekBar.progress = value - minValue
        valueTextView?.text = String.format(Locale.US, "%d", value)
    }

    /**
     * Works like setupIntSeekBar after multiplying the value and both bounds by scale; the scale
     * also sets how many decimals the text shows.
     */
    fun setupFloatSeekBar(
        seekBar: AppCompatSeekBar,
        valueTextView: TextView?,
        value: Float,
        minValue: Float,
        maxValue: Float,
        scale: Int,
    ) {
        // scale turns the float range into integer seek bar steps
        val min = (minValue * scale).toInt()
        val max = (maxValue * scale).toInt()
        // toInt drops the fraction toward zero. For example, line spacing 1.2 with scale 10 gives
        // v 12 and min 5, so progress is 7.
        val v = (value * scale).toInt()
        seekBar.max = max - min
        seekBar.progress = v - min
        // A scale of 100 or more shows two decimals, 10 or more shows one, and anything smaller
        // shows none, which matches the formats used in onProgressChanged.
        if (scale >= 100) {
            valueTextView?.text = String.format(Locale.US, "%.2f", value)
        } else if (scale >= 10) {
            valueTextView?.text = String.format(Locale.US, "%.1f", value)
        } else {
            valueTextView?.text = String.format(Locale.US, "%.0f", value)
        }
    }

    /**
     * Must run before any other member touches the lateinit views; the init block ensures this.
     */
    fun initViews(context: Context) {
        // Inflating with this view as root adds the layout's children to this FrameLayout, which
        // is why the findViewById calls below can find them.
        View.inflate(context, R.layout.pop_read_adjust_margin, this)

        singleSpacingBtn = findViewById(R.id.singleSpacingBtn)
        doubleSpacingBtn = findViewById(R.id.doubleSpacingBtn)
        tripleSpacingBtn = findViewById(R.id.tripleSpacingBtn)
        defaultSpacingBtn = findViewById(R.id.defaultSpacingBtn)

        reduceTextLetterSpacingBtn = findViewById(R.id.reduceTextLetterSpacingBtn)
        textLetterSpacingSeekBar = findViewById(R.id.textLetterSpacingSeekBar)
        increaseTextLetterSpacingBtn = findViewById(R.id.increaseTextLetterSpacingBtn)
        textLetterSpacingValueView = findViewById(R.id.textLetterSpacingValueView)

        reduceLineSpacingBtn = findViewById(R.id.reduceLineSpacingBtn)
        lineSpacingSeekBar = findViewById(R.id.lineSpacingSeekBar)
        increaseLineSpacingBtn = findViewById(R.id.increaseLineSpacingBtn)
        lineSpacingValueView = findViewById(R.id.lineSpacingValueView)

        reduceParagraphSpacingBtn = findViewById(R.id.reduceParagraphSpacingBtn)
        paragraphSpacingSeekBar = findViewById(R.id.paragraphSpacingSeekBar)
        increaseParagraphSpacingBtn = findViewById(R.id.increaseParagraphSpacingBtn)
        paragraphSpacingValueView = findViewById(R.id.paragraphSpacingValueView)

        reduceBodyMarginLeftBtn = findViewById(R.id.reduceBodyMarginLeftBtn)
        bodyMarginLeftSeekBar = findViewById(R.id.bodyMarginLeftSeekBar)
        increaseBodyMarginLeftBtn = findViewById(R.id.increaseBodyMarginLeftBtn)
        bodyMarginLeftValueView = findViewById(R.id.bodyMarginLeftValueView)

        reduceBodyMarginTopBtn = findViewById(R.id.reduceBodyMarginTopBtn)
        bodyMarginTopSeekBar = findViewById(R.id.bodyMarginTopSeekBar)
        increaseBodyMarginTopBtn = findViewById(R.id.increaseBodyMarginTopBtn)
        bodyMarginTopValueView = findViewById(R.id.bodyMarginTopValueView)

        reduceBodyMarginRightBtn = findViewById(R.id.reduceBodyMarginRightBtn)
        bodyMarginRightSeekBar = findViewById(R.id.bodyMarginRightSeekBar)
        increaseBodyMarginRightBtn = findViewById(R.id.increaseBodyMarginRightBtn)
        bodyMarginRightValueView = findViewById(R.id.bodyMarginRightValueView)

        reduceBodyMarginBottomBtn = findViewById(R.id.reduceBodyMarginBottomBtn)
        bodyMarginBottomSeekBar = findViewById(R.id.bodyMarginBottomSeekBar)
        increaseBodyMarginBottomBtn = findViewById(R.id.increaseBodyMarginBottomBtn)
        bodyMarginBottomValueView = findViewById(R.id.bodyMarginBottomValueView)

        // Values are loaded before any listener is attached, and listener is still null at this
        // point, so setting the first progress values notifies no one.
        refreshValues()

        singleSpacingBtn.setOnClickListener(this)
        doubleSpacingBtn.setOnClickListener(this)
        tripleSpacingBtn.setOnClickListener(this)
        defaultSpacingBtn.setOnClickListener(this)

        reduceTextLetterSpacingBtn.setOnClickListener(this)
        textLetterSpacingSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseTextLetterSpacingBtn.setOnClickListener(this)

        reduceLineSpacingBtn.setOnClickListener(this)
        lineSpacingSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseLineSpacingBtn.setOnClickListener(this)

        reduceParagraphSpacingBtn.setOnClickListener(this)
        paragraphSpacingSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseParagraphSpacingBtn.setOnClickListener(this)

        reduceBodyMarginLeftBtn.setOnClickListener(this)
        bodyMarginLeftSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseBodyMarginLeftBtn.setOnClickListener(this)

        reduceBodyMarginTopBtn.setOnClickListener(this)
        bodyMarginTopSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseBodyMarginTopBtn.setOnClickListener(this)

        reduceBodyMarginRightBtn.setOnClickListener(this)
        bodyMarginRightSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseBodyMarginRightBtn.setOnClickListener(this)

        reduceBodyMarginBottomBtn.setOnClickListener(this)
        bodyMarginBottomSeekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        increaseBodyMarginBottomBtn.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            // Each preset stores both values, then refreshValues moves both bars. Here line
            // spacing 0.6 gives progress 6 - 5 = 1, and paragraph spacing 1.5 gives progress 15 -
            // 10 = 5.
            R.id.singleSpacingBtn -> {
                bookControl.setLineSpacing(0.6f)
                bookControl.setParagraphSpacing(1.5f)
                refreshValues()
                listener?.onSpacingChanged()
            }
            R.id.doubleSpacingBtn -> {
                bookControl.setLineSpacing(1.2f)
                bookControl.setParagraphSpacing(1.8f)
                refreshValues()
                listener?.onSpacingChanged()
            }
            R.id.tripleSpacingBtn -> {
                bookControl.setLineSpacing(1.8f)
                bookControl.setParagraphSpacing(2.0f)
                refreshValues()
                listener?.onSpacingChanged()
            }
            R.id.defaultSpacingBtn -> {
                // Restores the defaults held as constants on ReadBookControl.
                bookControl.setLineSpacing(ReadBookControl.defaultLineSpacingZh)
                bookControl.setParagraphSpacing(ReadBookControl.defaultParagraphSpacingZh)
                refreshValues()
                listener?.onSpacingChanged()
            }

            R.id.reduceTextLetterSpacingBtn -> {
                // SeekBar clamps the result to 0..max, so pressing the button at either end
                // changes nothing. A step is applied as a drag to the new progress.
                step(textLetterSpacingSeekBar, -1)
            }
            R.id.increaseTextLetterSpacingBtn -> {
                step(textLetterSpacingSeekBar, 1)
            }

            R.id.reduceLineSpacingBtn -> {
                step(lineSpacingSeekBar, -1)
            }
            R.id.increaseLineSpacingBtn -> {
                step(lineSpacingSeekBar, 1)
            }

            R.id.reduceParagraphSpacingBtn -> {
                step(paragraphSpacingSeekBar, -1)
            }
            R.id.increaseParagraphSpacingBtn -> {
                step(paragraphSpacingSeekBar, 1)
            }

            R.id.reduceBodyMarginLeftBtn -> {
                step(bodyMarginLeftSeekBar, -1)
            }
            R.id.increaseBodyMarginLeftBtn -> {
                step(bodyMarginLeftSeekBar, 1)
            }

            R.id.reduceBodyMarginTopBtn -> {
                step(bodyMarginTopSeekBar, -1)
            }
            R.id.increaseBodyMarginTopBtn -> {
                step(bodyMarginTopSeekBar, 1)
            }

            R.id.reduceBodyMarginRightBtn -> {
                step(bodyMarginRightSeekBar, -1)
            }
            R.id.increaseBodyMarginRightBtn -> {
                step(bodyMarginRightSeekBar, 1)
            }

            R.id.reduceBodyMarginBottomBtn -> {
                step(bodyMarginBottomSeekBar, -1)
            }
            R.id.increaseBodyMarginBottomBtn -> {
                step(bodyMarginBottomSeekBar, 1)
            }
        }
        // Runs after every branch, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Setting progress from code reports fromUser false, which the listener ignores, so step calls
     * the listener itself with true. When the bar is already at 0 or max, the clamped progress
     * equals old, and nothing is stored or reported.
     */
    private fun step(seekBar: SeekBar, delta: Int) {
        val old = seekBar.progress
        seekBar.progress = old + delta
        if (seekBar.progress != old) seekBarChangeListener.onProgressChanged(seekBar, seekBar.progress, true)
    }

    /**
     * Replaces any earlier callback, because only one is kept.
     */
    fun setListener(callback: Callback) {
        this.listener = callback
    }

    /**
     * GONE removes the letter spacing row from the layout; its stored value and seek bar are left
     * unchanged.
     */
    fun setTextLetterSpacingVisible(visible: Boolean) {
        val groupView = findViewById<View>(R.id.textLetterSpacingGroupView)
        groupView.visibility = if (visible) VISIBLE else GONE
    }
}
