/*
 * Shows the conversation list and reloads it through CustomServiceViewModel on resume, on
 * pull-to-refresh and whenever an Int is posted on the "pullMessageInterval_cdc_cs" event-bus key.
 * Each reload runs LoadMsgListCoroutine through the view model's launchOnIO. The msgLiveData
 * observer fills the adapter and switches between the list and an empty view. The sessionLiveData
 * observer removes one row by position. onCreate runs initViews before observeViewModel, because
 * the observers use views that initViews assigns.
 */
package com.tormelin.component.customservice.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus

internal class MessageListActivity : BaseChatActivity() {

    /**
     * Created on the first read of value; every caller goes through viewModel.value and gets the
     * same instance.
     */
    val viewModel: Lazy<CustomServiceViewModel> =  lazy {
        ViewModelProvider(this).get(CustomServiceViewModel::class.java)
    }

    private lateinit var rootView : View
    private lateinit var toolbarRootView : View
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout
    private val adapter = ConversationListAdapter()
    private lateinit var recyclerView : RecyclerView
    private lateinit var emptyView: View
    // Set after the first list load, so new messages are pulled only once
    private var pulled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.cdc_cs_activity_message_list)

        initViews()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()

        rootView.removeOnApplyWindowInsetsListener()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the foreground, including the first start right after onCreate.
        viewModel.value.launchOnIO { LoadMsgListCoroutine(viewModel.value)() }
    }

    private fun observeViewModel() {
        // The posted interval value is not read; any post only triggers a reload, and only while
        // this activity's lifecycle is active.
        LiveEventBus.get<Int>("pullMessageInterval_cdc_cs").observe(this) { interval ->
            viewModel.value.launchOnIO { LoadMsgListCoroutine(viewModel.value)() }
        }

        viewModel.value.msgLiveData.observe(this){ messages ->
            if (!pulled) {
                pulled = true
                CDCustomService.pullMessage()
            }

            // The spinner stops on every delivery, including a null or empty list.
            swipeRefreshLayout.isRefreshing = false
            if (messages.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                // The adapter keeps this same list object, and the sessionLiveData observer below
                // removes rows from it in place.
                adapter.messageList = messages
                adapter.notifyDataSetChanged()
            }
        }

        viewModel.value.sessionLiveData.observe(this){ position ->
            val list = adapter.messageList
            // Out-of-range positions are ignored; for example, position 3 on a 3-item list changes
            // nothing.
            if (position >= 0 && position < list.size) {
                list.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Removing the last row gives the same result as an empty msgLiveData delivery:
                // the empty view replaces the list.
                if (list.size <= 0) {
                    recyclerView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun initViews() {
        setLightStatusBar(Color.parseColor("#EDEDED"))

        rootView = findViewById(R.id.rootView)
        toolbarRootView = findViewById(R.id.toolbarRootView)

        // The bottom inset pads the whole root, and the top inset pads only the toolbar container.
        rootView.doOnApplyWindowInsets { insets, _, _ ->
            val bottom = insets.systemWindowInsetBottom
            rootView.updatePadding(bottom = bottom)

            val top = insets.systemWindowInsetTop
            toolbarRootView.updatePadding(top = top)
        }

        findViewById<ImageView>(R.id.backBtn).let {
            it.setOnClickListener {
                finish()
            }
        }

        findViewById<ImageView>(R.id.toolbarCustomServiceBtn).let { btn ->
            btn.setOnClickListener {
                CDCustomService.onCustomServiceListener?.onContactServiceBtnClick()

                startActivity(Intent(this@MessageListActivity, ConversationActivity::class.java).apply {
                    // The send-id extra is always the empty string when this button opens a
                    // conversation.
                    putExtra(CDCustomService.INTENT_KEY_SEND_ID, "")
                })
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).let {
            swipeRefreshLayout = it
            it.setOnRefreshListener {
                viewModel.value.launchOnIO { LoadMsgListCoroutine(viewModel.value)() }
            }
        }

        adapter.listener = MessageListHelper(this)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@MessageListActivity.adapter
        }
        emptyView = findViewById(R.id.emptyView)
    }
}
