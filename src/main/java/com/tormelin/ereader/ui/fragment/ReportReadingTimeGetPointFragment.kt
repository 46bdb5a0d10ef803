/*
 * Shows a dialog that tells the reader how long they read and how many points they earned, with
 * the point count coloured, and styles it for night or day mode. Confirming asks the shared
 * ReadBookViewModel to receive the points for the task's id, then dismisses the dialog. updateHint
 * both applies the theme and builds the text, so every path that changes the task redraws it. That
 * covers the first view setup and later calls to setTask.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.model.ReportReadingTimeReadGetPointTask
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.viewmodel.ReadBookViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ReportReadingTimeGetPointFragment : BaseNoTitleDialogFragment() {

    private lateinit var contentRootView: View
    private lateinit var iconView: ImageView
    private lateinit var hintView: TextView
    private lateinit var confirmBtn: TextView

    /**
     * A default task keeps the field non-null until the arguments or setTask supply the real one.
     */
    private var task = ReportReadingTimeReadGetPointTask()

    /**
     * This is resolved on first use, the first confirm click, through getActivityViewModel.
     */
    private val viewModel: ReadBookViewModel by lazy { getActivityViewModel(ReadBookViewModel::class.java) }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_report_reading_time_get_point
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dim the background only when shown on top of the popup task dialog
        val hasPopupTaskFragment =
            parentFragmentManager.fragments.any { it is ReadPagePopupTaskDialogFragment }
        dialog?.window?.let {
            val lp = it.attributes
            lp.dimAmount = if (hasPopupTaskFragment) 0.5f else 0.0f
            it.attributes = lp
        }

        contentRootView = view.findViewById(R.id.contentRootView)
        iconView = view.findViewById(R.id.iconView)
        hintView = view.findViewById(R.id.hintView)
        confirmBtn = view.findViewById(R.id.confirmBtn)
        confirmBtn.setOnClickListener { onConfirmClick(it) }
        task = arguments?.getSerializable("task") as? ReportReadingTimeReadGetPointTask ?: task
        // Must run after the lateinit views above are bound, because updateHint writes to all of
        // them.
        updateHint()
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(view: View) {
        viewModel.receiveTaskPoint(task.taskId)
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun updateHint() {
        val hint = resources.getString(R.string.report_reading_time_get_point_hint)
        val pointText = task.getPoint.toString()

        // Fills the {0} and {1} placeholders. For example, the template "Read {0} min, get {1}
        // points" with readMin 30 and getPoint 50 gives "Read 30 min, get 50 points".
        val content = hint.replace("{0}", task.readMin.toString())
            .replace("{1}", pointText)

        val spaContent: SpannableString = SpannableString(content)

        // This if-expression applies the theme and also yields the highlight colour used for the
        // point span below.
        val hintColor = if (ReadBookControl.getInstance().isNightMode) {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg_night)
            iconView.setImageResource(R.drawable.read_page_tip_fragment_dialog_icon_night)
            hintView.setTextColor(Color.parseColor("#b3ffffff"))
            val color = Color.parseColor("#b3f450a1")
            confirmBtn.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg_night)
            confirmBtn.setTextColor(Color.parseColor("#b3ffffff"))
            color
        } else {
            contentRootView.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_bg)
            iconView.setImageResource(R.drawable.read_page_tip_fragment_dialog_icon)
            hintView.setTextColor(Color.parseColor("#ffffff"))
            val color = Color.parseColor("#f450a1")
            confirmBtn.setBackgroundResource(R.drawable.read_page_tip_fragment_dialog_btn_bg)
            confirmBtn.setTextColor(Color.parseColor("#ffffff"))
            color
        }

        // If the point text is not found, index is -1 and setSpan throws. The catch then shows the
        // plain, uncoloured text.
        try {
            // lastIndexOf picks the last match. When readMin and getPoint print the same, for
            // example both 10, it is the later occurrence that gets coloured.
            val index = content.lastIndexOf(task.getPoint.toString())
            val colorSpan = ForegroundColorSpan(hintColor)
            spaContent.setSpan(
                colorSpan,
                index,
                index + pointText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            hintView.text = spaContent
        } catch (e: Exception) {
            hintView.text = content
        }
    }

    /**
     * This calls updateHint, which touches the lateinit views and resources, so it may only be
     * called after doOnViewCreated has run. The new task is not written back to the arguments, so
     * a recreated fragment shows the original task again.
     */
    fun setTask(task: ReportReadingTimeReadGetPointTask) {
        this.task = task
        updateHint()
    }

    companion object {
        /**
         * The task travels in the arguments Bundle under "task", the same key that doOnViewCreated
         * reads back.
         */
        fun newInstance(
            task: ReportReadingTimeReadGetPointTask
        ): ReportReadingTimeGetPointFragment {
            return ReportReadingTimeGetPointFragment().apply {
                arguments = Bundle().apply { putSerializable("task", task) }
            }
        }
    }
}
