/*
 * Shows one evaluation message in the conversation list, either as a finished result line or as a
 * form with evaluation options, optional sub-tags and a comment box. bind resets the form on every
 * bind by preselecting the first option and clearing the sub-tag selection and the comment. The
 * commit button reads the selected option from evaluateTagAdapter, the selected sub-tags from
 * tagStrAdapter and the comment text, then launches EvaluateMsgCoroutine through the activity's
 * view model. The holder keeps no message reference; it looks the message up by adapterPosition
 * through the ConversationAdapter at tap time.
 */
package com.tormelin.component.customservice.view

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.util.CustomServiceUtils

internal class EvaluateMsgViewHolder(view: View, val listener: ConversationAdapter) :
    BaseMessageViewHolder(view) {
    private val timeView: TextView = view.findViewById(R.id.timeView)
    private val titleView: TextView = view.findViewById(R.id.titleView)
    private val evaluateGroupView: ViewGroup = view.findViewById(R.id.evaluateGroupView)
    private val evaluateHintView: TextView = view.findViewById(R.id.evaluateHintView)
    private val tagRecyclerView: RecyclerView = view.findViewById(R.id.tagRecyclerView)
    val tagStrRecyclerView: RecyclerView = view.findViewById(R.id.tagStrRecyclerView)
    private val commentView: EditText = view.findViewById(R.id.commentView)
    private val evaluateResultView: TextView = view.findViewById(R.id.evaluateResultView)

    val evaluateTagAdapter: EvaluateTagAdapter
    val tagStrAdapter: StringTagAdapter

    init {
        tagRecyclerView.setHasFixedSize(true)
        // With FOCUS_AFTER_DESCENDANTS, child views are offered focus before the list itself. The
        // same setting is applied to both tag lists.
        tagRecyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        tagStrRecyclerView.setHasFixedSize(true)
        tagStrRecyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        val commitBtn = view.findViewById<TextView>(R.id.commitBtn)
        evaluateTagAdapter = EvaluateTagAdapter()
        evaluateTagAdapter.listener = EvaluateClickListener(this)
        tagRecyclerView.adapter = evaluateTagAdapter

        tagStrAdapter = StringTagAdapter()
        tagStrRecyclerView.addItemDecoration(TagSpacingDecoration(view))
        tagStrRecyclerView.adapter = tagStrAdapter

        commitBtn.setOnClickListener {
            // The message is fetched by the holder's current position when the button is tapped,
            // so the submission uses whatever message is bound at that moment. A null result ends
            // the tap silently.
            val msg = listener.getMessageAt(adapterPosition)
            if (msg != null) {
                val adapter = evaluateTagAdapter
                val position = adapter.selectedIndex
                // A selectedIndex of -1 means no option is chosen. bind sets it to 0 whenever the
                // option list is non-empty.
                val evaluate = if (position == -1) null else adapter.items[position]
                if (evaluate != null) {
                    val mediaHelper = listener.mediaHelper
                    if (mediaHelper != null) {
                        val selectedSet = tagStrAdapter.selectedSet
                        // Selected sub-tags are joined with commas in set iteration order, for
                        // example {"a","b"} becomes "a,b". An empty selection sends an empty
                        // string.
                        val tags = when {
                            selectedSet.isEmpty() -> ""
                            else -> selectedSet.toList().joinToString(",")
                        }
                        // The option's type is sent as the evaluation value and its name as the
                        // evaluation id.
                        val evaluateValue = evaluate.type
                        val evaluateId = evaluate.name
                        val content = commentView.text.toString()
                        val now = System.currentTimeMillis()
                        val activity = mediaHelper.activity
                        // ignore repeated taps within 2 seconds
                        if (now - activity.lastUpdateTime >= 2000) {
                            // The timestamp is stored on the activity before launching, so it is
                            // shared by every holder in that activity. For example, taps at 10000
                            // ms and 11500 ms launch only once, and a tap at 12000 ms launches
                            // again.
                            activity.lastUpdateTime = now
                            val viewModel = activity.viewModel
                            viewModel
                                .launchOnIO {
                                    // The coroutine object is built with all the collected values
                                    // and invoked immediately inside the IO launch.
                                    EvaluateMsgCoroutine(
                                        msg,
                                        evaluateValue,
                                        tags,
                                        content,
                                        evaluateId,
                                        viewModel
                                    )()
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every branch below either fills a view or hides it and clears its text, so a recycled holder
     * never shows the previous message's content.
     */
    override fun bind(msg: CustomServiceDbMsg) {
        timeView.let {
            if (msg.showTime) {
                it.text = CustomServiceUtils.formatDateTime(itemView.context, msg.timestampInMillis)
                it.isVisible = true
            } else {
                it.isGone = true
                it.text = ""
            }
        }

        titleView.let {
            val t = msg.msg.title
            if (!t.isNullOrBlank()) {
                it.isVisible = true
                it.text = msg.msg.title
            } else {
                it.isGone = true
                it.text = ""
            }
        }

        evaluateHintView.let {
            val t = msg.msg.content
            if (!t.isNullOrBlank()) {
                it.isVisible = true
                it.text = msg.msg.content
            } else {
                it.isGone = true
                it.text = ""
            }
        }

        val evaluateTagList = msg.msg.evaluateTagList
        // There are three states. Without options, both the form and the result are hidden. Once
        // evaluated, only evaluatedResultStr is shown. Otherwise the form is shown.
        when {
            evaluateTagList != null && evaluateTagList.isNotEmpty() -> {
                if (msg.hasEvaluated) {
                    evaluateGroupView.isGone = true
                    evaluateResultView.isVisible = true
                    evaluateResultView.text = msg.evaluatedResultStr
                } else {
                    evaluateResultView.isGone = true
                    evaluateGroupView.isVisible = true
                    tagRecyclerView.isVisible = true
                    evaluateTagAdapter.let { adapter ->
                        adapter.items = msg.msg.evaluateTagList ?: ArrayList()
                        // The first option is preselected, and its sub-tags decide whether the
                        // second list appears.
                        adapter.selectedIndex = if (adapter.items.size > 0) 0 else -1
                        adapter.notifyDataSetChanged()

                        val index = adapter.selectedIndex
                        val tag = if (index == -1) null else adapter.items[index]
                        // When the preselected option has no sub-tags, the sub-tag list is hidden
                        // and emptied so it holds nothing from an earlier bind.
                        if (tag == null || tag.tagStrList.isNullOrEmpty()) {
                            tagStrRecyclerView.isGone = true

                            tagStrAdapter.let {
                                it.items = ArrayList()
                                it.selectedSet.clear()
                                it.notifyDataSetChanged()
                            }
                        } else {
                            tagStrRecyclerView.isVisible = true

                            tagStrAdapter.let {
                                it.items = tag.tagStrList ?: ArrayList()
                                // The selection is cleared on every bind, so sub-tags chosen
                                // before the item was rebound are dropped.
                                it.selectedSet.clear()
                                it.notifyDataSetChanged()
                            }
                        }
                    }
                    // Any typed comment is also discarded when the item rebinds.
                    commentView.setText("")
                }
            }

            else -> {
                evaluateGroupView.isGone = true
                evaluateResultView.isGone = true
            }
        }
    }
}
