/*
 * Shows a bottom dialog that lists chapter bundle offers for one book, lets the user pick one, buy
 * it directly or recharge first, and switch automatic bundle buying on or off. Setup in
 * doOnViewCreated binds the views, shows a progress dialog, subscribes to the view model's results
 * and to recharge events, and then asks the view model to load the offers. Loaded offers go
 * through showPageInfo, which fills the list and restores a selection before refreshBuyButton and
 * refreshAutoBuyCheckbox redraw the footer. selectedBulkBuyInfo and pageInfo are the shared state
 * that the click handlers, the observers and the refresh methods all read and update.
 */
package com.tormelin.ereader.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.adapter.BulkBuyDialogListAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.BulkBuyViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Only newInstance is shown setting bookId, chapterId, nightTheme and pageSource, so create the
 * dialog through it before showing it.
 */
class BulkBuyDialogFragment : BottomDialogFragment(), View.OnClickListener {

    /**
     * Set in onAttach only when the host context implements the callback interface. It is cleared
     * in dismiss and onDestroyView, so a result that arrives later reaches nobody.
     */
    private var listener: OnBulkBuyDialogFragmentListener? = null

    /**
     * Created and shown in doOnViewCreated. It is shown again before a direct purchase and after a
     * recharge, and each observer hides it when its result arrives.
     */
    private lateinit var progressDialog: SimpleProgressDialog

    private lateinit var rootView: View
    private lateinit var closeBtnView: ImageView
    private lateinit var titleView: TextView
    private lateinit var balanceView: TextView

    private lateinit var emptyGroupView: View
    private lateinit var emptyIconView: ImageView
    private lateinit var emptyContentView: TextView

    private lateinit var contentGroupView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: BulkBuyDialogListAdapter

    private lateinit var buyBtnView: View

    private lateinit var buyBtnLine1View: TextView

    private lateinit var buyBtnLine2View: TextView

    private lateinit var buyBtnTipTextView: TextView

    private lateinit var autoBulkBuyGroupView: View

    private lateinit var autoBulkBuyCheckboxView: ImageView

    private lateinit var autoBulkBuyHintView: TextView

    private lateinit var topMaskView: View

    /**
     * Only passed along as extra parameters when a recharge action is opened from the buy button.
     */
    private var pageSource: String = ""

    /**
     * Night colours are used only when this flag is set and the reader engine also reports night
     * mode.
     */
    private var nightTheme = false

    /**
     * Starts as an empty page until the first successful load replaces it. Its status field drives
     * the auto-buy checkbox and is flipped locally after a successful toggle.
     */
    private var pageInfo: BulkBuyInfoPage = BulkBuyInfoPage()

    /**
     * Set by newInstance and passed to every view model request and listener callback.
     */
    private var bookId = ""
    private var chapterId = ""

    /**
     * 当前选中的套餐
     */
    private var selectedBulkBuyInfo: BulkBuyInfo? = null


    /**
     * Defers ReadBookControl.getInstance() until applyThemeColors first needs the night mode flag.
     */
    private val readBookControlLazy: Lazy<ReadBookControl> =
        lazy { ReadBookControl.getInstance() }

    private val readBookControl: ReadBookControl
        get() = readBookControlLazy.value

    /**
     * Created on first access in observeLiveData, which runs before the load request.
     */
    private val viewModelLazy: Lazy<BulkBuyViewModel> =
        lazy { getViewModel(BulkBuyViewModel::class.java) }

    private val viewModel: BulkBuyViewModel
        get() = viewModelLazy.value

    override fun onAttach(context: Context) {

        super.onAttach(context)

        // A host activity that does not implement the interface leaves listener null, so purchase
        // results are only shown as toasts.
        if (context is OnBulkBuyDialogFragmentListener) {
            listener = context as? OnBulkBuyDialogFragmentListener
        }
    }

    /**
     * Clears the callback before dismissing. The success branch of the purchase observer calls the
     * listener first and dismisses afterwards for this reason.
     */
    override fun dismiss() {

        listener = null

        super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {

        super.onDismiss(dialog)

        // Also hides the progress dialog, so it does not stay on screen after the bottom dialog
        // closes.
        progressDialog.dismiss()
    }

    override fun onDestroyView() {

        listener = null
        super.onDestroyView()
    }


    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_bulk_buy
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {

        // Draws this dialog's view tree with a software layer.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        rootView = view

        closeBtnView = view.findViewById(R.id.closeBtn)
        closeBtnView.setOnClickListener(this)

        titleView = view.findViewById(R.id.titleView)

        balanceView = view.findViewById(R.id.balanceView)

        emptyGroupView = view.findViewById(R.id.emptyGroupView)
        emptyIconView = view.findViewById(R.id.emptyIconView)
        emptyContentView = view.findViewById(R.id.emptyContentView)

        contentGroupView = view.findViewById(R.id.contentGroupView)
        recyclerView = view.findViewById(R.id.recyclerView)

        buyBtnView = view.findViewById(R.id.buyBtn)
        buyBtnView.setOnClickListener(this)

        buyBtnLine1View = view.findViewById(R.id.buyBtnLine1View)
        buyBtnLine2View = view.findViewById(R.id.buyBtnLine2View)
        buyBtnTipTextView = view.findViewById(R.id.buyBtnTipTextView)

        autoBulkBuyGroupView = view.findViewById(R.id.autoBulkBuyGroupView)
        autoBulkBuyGroupView.setOnClickListener(this)

        autoBulkBuyCheckboxView = view.findViewById(R.id.autoBulkBuyCheckboxView)
        autoBulkBuyHintView = view.findViewById(R.id.autoBulkBuyHintView)

        topMaskView = view.findViewById(R.id.topMaskView)

        // A list tap moves the adapter's highlight, takes the highlighted offer as the current
        // selection and redraws the buy button for it.
        listAdapter =
            BulkBuyDialogListAdapter(nightTheme).apply {
                setOnItemClickListener { adapter, view, position ->

                    listAdapter.setSelectedPosition(position)
                    selectedBulkBuyInfo = listAdapter.getSelectedItem()

                    refreshBuyButton()
                }
            }
        recyclerView.adapter = listAdapter

        // The first theme pass runs before any data arrives. showPageInfo repeats it after each
        // load.
        applyThemeColors()

        // Balance, empty state and list stay hidden until showPageInfo decides which of them
        // applies.
        balanceView.visibility = View.GONE
        emptyGroupView.visibility = View.GONE
        contentGroupView.visibility = View.GONE

        progressDialog = SimpleProgressDialog(requireContext()).apply {
            show()
        }

        // Observers are registered before the load call, so the first result is not missed.
        observeLiveData()

        viewModel.loadBulkBuyInfo(bookId = bookId, chapterId = chapterId)
    }

    override fun onResume() {

        super.onResume()
    }

    private fun observeLiveData() {

        // Recharge results come from an app-wide event bus tied to this fragment's lifecycle. Only
        // the success event starts any further work.
        LiveEventBus.get("rechargeSuccess", LocalRechargeResult::class.java)
            .observe(this) {
                onRechargeSuccess(it)
            }

        LiveEventBus.get("rechargeFailed", LocalRechargeResult::class.java)
            .observe(this) {
                onRechargeFailed(it)
            }

        LiveEventBus.get("rechargeCancel", LocalRechargeResult::class.java)
            .observe(this) {
                onRechargeCancel(it)
            }

        // Handles the result of loadBulkBuyInfo. A Success without data only hides the progress
        // dialog, and an Error shows its message only when it is not blank.
        viewModel.bulkBuyInfoPageLiveData.observe(this) {
            when (it) {
                is ViewResult.Success -> {

                    progressDialog.dismiss()

                    it.data?.let {
                        showPageInfo(it)
                    }
                }

                is ViewResult.Error -> {

                    progressDialog.dismiss()

                    it.exception?.message?.let {
                        if (it.isNotBlank()) {
                            ToastUtil.show2(context, it)
                        }
                    }
                }

                else -> {}
            }
        }

        // Handles the result of the auto-buy toggle request. On success the local status is
        // flipped rather than reloaded, so 0 becomes 1 and 1 becomes 0, and the checkbox is then
        // redrawn.
        viewModel.autoBulkBuyResultLiveData.observe(this) {

            progressDialog.dismiss()

            when (it) {
                is ViewResult.Success -> {

                    if (pageInfo.status == 0) {
                        pageInfo.status = 1
                    } else {
                        pageInfo.status = 0
                    }

                    refreshAutoBuyCheckbox()
                }

                is ViewResult.Error -> {

                    it.exception?.message?.let {
                        if (it.isNotBlank()) {
                            ToastUtil.show2(context, it)
                        }
                    }
                }

                else -> {}
            }
        }

        // Handles the result of a purchase. On success it shows the server message or the default
        // success text, tells the host and closes the dialog. On failure it shows the error, tells
        // the host, and leaves the dialog open so the user can retry.
        viewModel.bulkBuyResultLiveData.observe(this) {
            when (it) {
                is ViewResult.Success -> {

                    progressDialog.dismiss()

                    // The toast appears only when the success carries data. The host callback and
                    // the dismiss run in both cases.
                    if (it.data != null) {

                        if (!it.message.isNullOrEmpty()) {
                            ToastUtil.show2(context, it.message)
                        } else {
                            ToastUtil.showResource(context, R.string.buy_success)
                        }
                    }

                    listener?.onBulkBuyFinished(bookId, true)
                    dismiss()
                }

                is ViewResult.Error -> {

                    progressDialog.dismiss()

                    it.exception?.message?.let {
                        if (it.isNotBlank()) {
                            ToastUtil.show2(context, it)
                        }
                    }

                    listener?.onBulkBuyFinished(bookId, false)
                }

                else -> {}
            }
        }

        // Receives the outcome of checkBulkBuyInfo after a recharge. A null result ends the wait
        // without buying. An offer becomes the current selection and is bought right away using
        // its value.
        viewModel.bulkBuyInfoLiveData.observe(this) {
            if (null == it) {
                progressDialog.dismiss()
            } else {
                selectedBulkBuyInfo = it
                viewModel.bulkBuy(bookId, chapterId, it.value)
            }
        }
    }

    /**
     * Runs after a recharge finishes successfully. With an offer selected, it shows the waiting
     * text and checks that offer again before buying. With no selection, the event is ignored.
     */
    private fun onRechargeSuccess(result: LocalRechargeResult) {

        val bulkBuyInfo = selectedBulkBuyInfo

        if (null != bulkBuyInfo) {
            progressDialog.show(resources.getString(R.string.wait_for_purchase))
            viewModel.checkBulkBuyInfo(bookId, chapterId, bulkBuyInfo)
        }
    }

    private fun onRechargeFailed(result: LocalRechargeResult) {

    }

    private fun onRechargeCancel(result: LocalRechargeResult) {

    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.closeBtn -> {
                dismiss()
            }

            R.id.autoBulkBuyGroupView -> {
                // Maps the current status to the status being requested: 0 asks to turn auto-buy
                // on and 1 asks to turn it off. Any other value returns without a request;
                // refreshAutoBuyCheckbox hides this row in that case anyway.
                val status: Boolean = when (pageInfo.status) {
                    0 -> {
                        true
                    }

                    1 -> {
                        false
                    }

                    else -> {
                        return
                    }
                }
                viewModel.updateAutoBulkBuyStatus(bookId, status)
            }

            R.id.buyBtn -> {

                // What the button does depends on batchBuyStatus. Status 2 buys at once with the
                // offer's value. Status 3 opens the offer's recharge action, and the purchase then
                // continues through onRechargeSuccess. Any other status does nothing.
                selectedBulkBuyInfo?.let {

                    when (it.batchBuyStatus) {

                        2 -> {
                            progressDialog.show()
                            viewModel.bulkBuy(bookId, chapterId, it.value)
                        }

                        3 -> {
                            // A blank recharge URL makes status 3 a no-op.
                            if (!it.chargeUrl.isNullOrBlank()) {
                                NdActionUtil.openAction(
                                    activity, it.chargeUrl, LocalNdActionExtraParams(
                                        bookId = bookId,
                                        pageSource = pageSource
                                    )
                                )
                            }
                        }

                        else -> {}
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * 刷新底部购买按钮
     */
    private fun refreshBuyButton() {

        // Falls back to the adapter's highlighted item when nothing was chosen yet, for example
        // when the offers have no default item.
        if (null == selectedBulkBuyInfo) {
            selectedBulkBuyInfo = listAdapter.getSelectedItem()
        }

        val bulkBuyInfo = selectedBulkBuyInfo

        // With no offer at all, the button is disabled and shows the plain buy label on one line.
        if (null == bulkBuyInfo) {

            buyBtnView.isEnabled = false

            val tempStr = buyBtnLine1View.resources.getString(R.string.buy)
            buyBtnLine1View.text = tempStr
            buyBtnLine1View.textSize = 17F

            buyBtnLine2View.visibility = View.GONE

        } else {

            // The first line is shown as a formatted price only when the offer marks it as a price
            // and has a recharge URL whose parsed parameters contain a non-blank "itemid". In that
            // case PayBizManager.formatPrice formats it with code 12. Otherwise the raw first-line
            // text is used.
            val priceStr: String? =
                if (true == bulkBuyInfo.btnTextFirstLineIsPrice && !bulkBuyInfo.chargeUrl.isNullOrEmpty()) {

                    val ndAction = NdActionUtil.parseAction(bulkBuyInfo.chargeUrl)?.parsedActionParamsMap
                    val itemId = ndAction?.get("itemid")

                    if (!itemId.isNullOrBlank()) {
                        PayBizManager.formatPrice(itemId, bulkBuyInfo.btnTextFirstLine, code = 12)
                    } else {
                        bulkBuyInfo.btnTextFirstLine
                    }

                } else {
                    bulkBuyInfo.btnTextFirstLine
                }

            // Status 2 and 3 enable the button. Status 4 shows the price but keeps the button
            // disabled. Any other status disables it and shows the plain buy label.
            when (bulkBuyInfo.batchBuyStatus) {

                2 -> {
                    buyBtnView.isEnabled = true
                    val tempStr = if (priceStr.isNullOrBlank()) {
                        buyBtnLine1View.resources.getString(R.string.buy)
                    } else {
                        priceStr
                    }
                    buyBtnLine1View.text = tempStr
                    buyBtnLine1View.textSize = 17F
                    buyBtnLine2View.visibility = View.GONE
                }

                3 -> {
                    buyBtnView.isEnabled = true
                    val tempStr = if (priceStr.isNullOrBlank()) {
                        buyBtnLine1View.resources.getString(R.string.buy)
                    } else {
                        priceStr
                    }
                    buyBtnLine1View.text = tempStr
                    buyBtnLine1View.textSize = 17F

                    // When status 3 has a second line, the first line shrinks from 17 to 15 so
                    // both lines fit. Without one, the first line keeps the 17 set just above.
                    if (!bulkBuyInfo.btnTextSecondText.isNullOrBlank()) {
                        buyBtnLine2View.visibility = View.VISIBLE
                        buyBtnLine2View.text = bulkBuyInfo.btnTextSecondText
                        buyBtnLine1View.textSize = 15F
                    } else {
                        buyBtnLine2View.visibility = View.GONE
                    }
                }

                4 -> {
                    buyBtnView.isEnabled = false
                    buyBtnLine1View.textSize = 17F

                    val tempStr = if (priceStr.isNullOrBlank()) {
                        buyBtnLine1View.resources.getString(R.string.buy)
                    } else {
                        priceStr
                    }
                    buyBtnLine1View.text = tempStr

                    buyBtnLine2View.visibility = View.GONE
                }

                else -> {

                    buyBtnView.isEnabled = false
                    val tempStr = buyBtnLine1View.resources.getString(R.string.buy)
                    buyBtnLine1View.text = tempStr
                    buyBtnLine1View.textSize = 17F

                    buyBtnLine2View.visibility = View.GONE
                }
            }

            // The tip badge is shown only when isHot is exactly 1.
            if (1 == bulkBuyInfo.isHot) {
                buyBtnTipTextView.visibility = View.VISIBLE
            } else {
                buyBtnTipTextView.visibility = View.GONE
            }
        }
    }

    /**
     * 刷新自动订阅按钮
     */
    private fun refreshAutoBuyCheckbox() {
        // Status 0 and 1 show the row as unchecked and checked. Any other value hides the whole
        // row, which also turns off the toggle click.
        when (pageInfo.status) {
            0 -> {
                autoBulkBuyGroupView.visibility = View.VISIBLE
                autoBulkBuyCheckboxView.isSelected = false
            }

            1 -> {
                autoBulkBuyGroupView.visibility = View.VISIBLE
                autoBulkBuyCheckboxView.isSelected = true
            }

            else -> {
                autoBulkBuyGroupView.visibility = View.GONE
            }
        }
    }

    /**
     * 展示套餐信息
     */
    private fun showPageInfo(pageInfo: BulkBuyInfoPage) {

        // Replaces the stored page. The auto-buy toggle reads its status from here.
        this.pageInfo = pageInfo

        applyThemeColors()

        this.balanceView.visibility = View.VISIBLE

        // The balance line is the hint text, the coins with their suffix, " | ", and then the gift
        // money with its suffix.
        this.balanceView.text = StringBuilder()
            .append(resources.getString(R.string.read_page_balance_hint))
            .append(
                AppBizUtils.getFormattedString(
                    resources,
                    R.string.money_suffix,
                    pageInfo.userCoins.toString()
                )
            )
            .append(" | ")
            .append(
                AppBizUtils.getFormattedString(
                    resources,
                    R.string.gift_money_suffix,
                    pageInfo.giftMoney.toString()
                )
            )

        // A non-blank free message replaces the list with the empty state. The buy button and
        // checkbox are then not refreshed.
        if (!this.pageInfo.freeMessage.isNullOrBlank()) {

            this.emptyGroupView.visibility = View.VISIBLE
            this.emptyContentView.text = this.pageInfo.freeMessage

            this.contentGroupView.visibility = View.GONE

        } else {

            this.emptyGroupView.visibility = View.GONE
            this.contentGroupView.visibility = View.VISIBLE

            listAdapter.setNewData(pageInfo.bulkBuyInfoList)

            // On the first load, the first item flagged as default is selected. If no item is
            // flagged, the selection stays null and refreshBuyButton falls back to the adapter.
            if (null == selectedBulkBuyInfo) {

                for ((index, item) in pageInfo.bulkBuyInfoList.withIndex()) {

                    if (item.isDefault) {

                        this.listAdapter.setSelectedPosition(index)
                        this.selectedBulkBuyInfo = item

                        break
                    }
                }

            } else {
                // On a later delivery, the earlier choice is matched by autoId and replaced with
                // the fresh item, so the highlight and prices follow the new data. If nothing
                // matches, the previous object is kept as it is.
                for ((index, item) in pageInfo.bulkBuyInfoList.withIndex()) {

                    if (item.autoId == this.selectedBulkBuyInfo?.autoId) {

                        this.listAdapter.setSelectedPosition(index)
                        this.selectedBulkBuyInfo = item
                        break
                    }
                }
            }

            this.refreshBuyButton()
            this.refreshAutoBuyCheckbox()
        }
    }

    private fun applyThemeColors() {

        // Both the constructor flag and the reader's current night mode must be true. Otherwise
        // the day resources are used.
        if (nightTheme && readBookControl.isNightMode) {

            this.rootView.setBackgroundResource(R.drawable.bulk_buy_dialog_night_bg)

            this.closeBtnView.setImageResource(R.drawable.bulk_buy_dialog_close_night_icon)

            this.titleView.setTextColor(Color.parseColor("#deffffff"))
            this.balanceView.setTextColor(Color.parseColor("#cc8c8c8c"))

            this.emptyIconView.setImageResource(R.drawable.bulk_buy_dialog_empty_night_icon)
            this.emptyContentView.setTextColor(Color.parseColor("#cc8c8c8c"))

            this.buyBtnView.setBackgroundResource(R.drawable.bulk_buy_buy_btn_night_bg)
            this.buyBtnLine1View.setTextColor(Color.parseColor("#deffffff"))
            this.buyBtnLine2View.setTextColor(Color.parseColor("#44ffffff"))
            this.buyBtnTipTextView.setBackgroundResource(R.drawable.bulk_buy_buy_btn_tip_icon_night)
            this.buyBtnTipTextView.setTextColor(Color.parseColor("#553500"))

            this.autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_night_bg)
            this.autoBulkBuyHintView.setTextColor(Color.parseColor("#cc8c8c8c"))

            // The top mask is shown only with the day colours.
            this.topMaskView.visibility = View.GONE

        } else {

            this.rootView.setBackgroundResource(R.drawable.bulk_buy_dialog_bg)

            this.closeBtnView.setImageResource(R.drawable.bulk_buy_dialog_close_icon)

            this.titleView.setTextColor(resources.getColor(R.color.main_text_color))
            this.balanceView.setTextColor(resources.getColor(R.color.second_text_color))

            this.emptyIconView.setImageResource(R.drawable.bulk_buy_dialog_empty_icon)
            this.emptyContentView.setTextColor(resources.getColor(R.color.second_text_color))

            this.buyBtnView.setBackgroundResource(R.drawable.bulk_buy_buy_btn_bg)
            this.buyBtnLine1View.setTextColor(Color.WHITE)
            this.buyBtnLine2View.setTextColor(Color.parseColor("#b3fccbe3"))
            this.buyBtnTipTextView.setBackgroundResource(R.drawable.bulk_buy_buy_btn_tip_icon)
            this.buyBtnTipTextView.setTextColor(Color.parseColor("#8e5800"))

            this.autoBulkBuyCheckboxView.setImageResource(R.drawable.read_page_pay_hint_checkbox_bg)
            this.autoBulkBuyHintView.setTextColor(resources.getColor(R.color.second_text_color))

            this.topMaskView.visibility = View.VISIBLE
        }
    }


    interface OnBulkBuyDialogFragmentListener {

        /**
         * Called with success true just before the dialog closes after a purchase, and with false
         * after a failed purchase.
         */
        fun onBulkBuyFinished(bookId: String, success: Boolean)
    }

    companion object {

        fun newInstance(
            bookId: String,
            chapterId: String,
            nightTheme: Boolean,
            pageSource: String
        ): BulkBuyDialogFragment {

            val fragment = BulkBuyDialogFragment()

            fragment.bookId = bookId
            fragment.chapterId = chapterId
            fragment.nightTheme = nightTheme
            fragment.pageSource = pageSource

            // The dialog cannot be cancelled by back or by an outside touch. It closes through the
            // close button, a successful purchase, or an explicit dismiss.
            fragment.isCancelable = false

            return fragment
        }
    }
}
