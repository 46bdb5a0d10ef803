/*
 * Shows the user's coupons in a list, lets them pick one or decline all, and returns the choice to
 * the calling screen as an activity result. doOnCreated wires the views and window insets,
 * attaches the adapter and a spacing decoration, observes the view model's page result, then shows
 * a progress dialog and starts the load. The back button and the decline button both close the
 * screen through finish(), which builds the "result" extra from either the donotUseCoupon flag or
 * the adapter's current selection.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.bottomSafeInsets
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.systembar.topSafeInsets
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.MultiStateView
import com.tormelin.ereader.core.widget.MultiStateView.ViewState
import com.tormelin.ereader.model.CouponItem
import com.tormelin.ereader.ui.adapter.CouponListAdapter
import com.tormelin.ereader.viewmodel.CouponViewModel

class CouponActivity : BaseBizActivity() {

    companion object

    private val viewModel by lazy { getViewModel(CouponViewModel::class.java) }

    private val adapter by lazy { CouponListAdapter() }

    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Set only by the decline button, just before it calls finish(). finish() checks this flag
     * first, so it overrides any coupon selected in the adapter.
     */
    private var donotUseCoupon = false

    private lateinit var recyclerView: RecyclerView
    private lateinit var contentGroupView: ViewGroup
    private lateinit var stateView: MultiStateView

    private lateinit var toolbarRootView: View
    private lateinit var rootView: View

    override fun initSystemBar() {
        mSystemBar.startImmersiveMode(Color.WHITE, Color.parseColor("#f5f5f5"))
        mSystemBar.setStatusBarTextColorDark(true)
        mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun getLayoutResId() = R.layout.activity_coupon

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        toolbarRootView = findViewById(R.id.commonToolbarRootView)
        // The root view takes the bottom safe inset as padding and the toolbar takes the top one,
        // which keeps the list and title clear of the system bars. The listener is removed again
        // in onDestroy.
        rootView.doOnApplyWindowInsets { insets, _, _ ->
            rootView.updatePadding(bottom = insets.bottomSafeInsets.bottom)
            toolbarRootView.updatePadding(top = insets.topSafeInsets.top)
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleView).setText(R.string.coupon)
        stateView = findViewById<MultiStateView>(R.id.stateView)
        contentGroupView = findViewById<ViewGroup>(R.id.contentGroupView)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        findViewById<TextView>(R.id.donotUseCouponView).setOnClickListener {
            donotUseCoupon = true
            finish()
        }

        // A tap on the row body changes the adapter's selection, which finish() later returns. A
        // tap on the description area flips that item's expanded flag and redraws the whole list.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.contentGroupView -> adapter.setSelectedPosition(position)
                R.id.descGroupView -> {
                    adapter.getItem(position)?.let {
                        it.expanded = it.expanded.not()
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // Gap placed above every item except the first. It is 7dp, converted to pixels once
            // when the decoration is created.
            private val spacing = DisplayUtil.dpToPx(CDApplication.appContext, 7f)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                try {
                    // No top spacing above the first item
                    val p = parent.getChildAdapterPosition(view)
                    // With three coupons the top offsets are 0, spacing and spacing. A view with
                    // no adapter position also gets the spacing, because only position 0 is
                    // excluded.
                    if (p == 0) outRect.set(0, 0, 0, 0) else outRect.set(0, spacing, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })

        recyclerView.adapter = adapter

        progressDialog = SimpleProgressDialog(this)
        // Every emission, including Loading and Error, dismisses the dialog and resets the state
        // view to CONTENT. Only a Success with no data, or with a null or empty itemList, switches
        // it to EMPTY. Only a non-empty list replaces the adapter's data.
        viewModel.pageResult.observe(this) {
            progressDialog.dismiss()
            stateView.viewState = ViewState.CONTENT
            when (it) {
                is ViewResult.Loading -> {

                }
                is ViewResult.Error -> {

                }
                is ViewResult.Success -> {
                    if (it.data == null) {
                        stateView.viewState = ViewState.EMPTY
                    } else {
                        val couponList = it.data.itemList
                        if (couponList.isNullOrEmpty()) {
                            stateView.viewState = ViewState.EMPTY
                        } else {
                            adapter.setNewData(couponList)
                        }
                    }
                }
            }
        }
        progressDialog.show()
        viewModel.loadCouponPage()
    }

    override fun finish() {
        // This placeholder item is marked donotUse but carries no other fields, which separates "no
        // coupon" from backing out with nothing chosen.
        if (donotUseCoupon) {
            val intent = Intent()
            intent.putExtra(
                "result", CouponItem(
                    donotUse = true
                )
            )
            // Both branches report RESULT_OK, so the caller tells the cases apart only by the
            // "result" extra.
            setResult(Activity.RESULT_OK, intent)
        } else {
            // Returns the row the adapter marks as selected, which is set by taps on
            // contentGroupView. What comes back when no row was tapped depends on getSelectedItem.
            val result = adapter.getSelectedItem()
            val intent = Intent()
            intent.putExtra("result", result)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaches the insets listener that was attached in doOnCreated.
        rootView.removeOnApplyWindowInsetsListener()
    }

}
