/*
 * Shows a fixed-price purchase offer for one book in a full-screen dialog and carries out the
 * purchase through FixedPriceViewModel. After the views are bound, observers are registered and
 * the view model is asked for the dialog info, which is stored in info and rendered by showInfo. A
 * buy click either opens an external link or starts buyBook; the buy result observer shows a
 * toast, notifies the host listener on success and closes the dialog. A rechargeSuccess bus event
 * shows progress and calls checkCanBuy. The listener comes from the host Context in onAttach and
 * is cleared in dismiss and onDestroyView.
 */
package com.tormelin.ereader.ui.fragment

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer

import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.FixedPriceDialogInfo
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.util.openAction
import com.tormelin.ereader.viewmodel.FixedPriceViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class FixedPriceDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    companion object {
        fun newInstance(bookId: String): FixedPriceDialogFragment {
            return FixedPriceDialogFragment().also {
                it.bookId = bookId
                // Not cancelable, so back press and outside touches leave it open; in this code
                // only closeBtn or a successful purchase call dismiss.
                it.isCancelable = false
            }
        }
    }

    private var bookId: String = ""
    private lateinit var closeBtn: ImageView

    private lateinit var subTitleView: TextView
    private lateinit var fixedPriceCoinView: TextView

    private lateinit var fixedPriceOriCoinView: TextView

    private lateinit var fixedPriceDiscountView: TextView

    private lateinit var buyBtnView: TextView

    private lateinit var moreRechargeView: TextView

    private lateinit var balanceCoinView: TextView

    private lateinit var balanceGiftView: TextView


    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_fixed_price
    }

    private val viewModel by lazy { FixedPriceViewModel() }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must be created before observeData and any click, since the observers, dismiss and
        // onDestroyView all touch this lateinit field and would throw if it were unset.
        progressDialog = SimpleProgressDialog(view.context)
        subTitleView = view.findViewById(R.id.subTitleView)
        fixedPriceCoinView = view.findViewById(R.id.fixedPriceCoinView)
        fixedPriceOriCoinView = view.findViewById(R.id.fixedPriceOriCoinView)
        // Assigning paintFlags replaces all flags, so anti-aliasing is set again alongside the
        // strike-through for the original price.
        fixedPriceOriCoinView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        fixedPriceDiscountView = view.findViewById(R.id.fixedPriceDiscountView)
        buyBtnView = view.findViewById(R.id.buyBtnView)
        buyBtnView.setOnClickListener(this)
        moreRechargeView = view.findViewById(R.id.moreRechargeView)
        moreRechargeView.setOnClickListener(this)

        balanceCoinView = view.findViewById(R.id.balanceCoinView)
        balanceGiftView = view.findViewById(R.id.balanceGiftView)

        closeBtn = view.findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener(this)
        observeData()
        viewModel.fetchDialogInfo(bookId)

    }

    private var info: FixedPriceDialogInfo? = null

    private fun showInfo() {
        // With no info yet, views keep their layout defaults.
        val i = info ?: return
        subTitleView.text = i.subTitle
        if (i.discountStr.isNullOrEmpty()) {
            fixedPriceDiscountView.visibility = View.GONE
        } else {
            fixedPriceDiscountView.visibility = View.VISIBLE
            fixedPriceDiscountView.text = i.discountStr
        }
        fixedPriceCoinView.text = i.fixedPriceCoins
        fixedPriceOriCoinView.text = i.fixedPriceOriginCoins
        buyBtnView.text = i.buyBtnStr
        balanceCoinView.text = i.userBalanceCoin.toString()
        balanceGiftView.text = i.userBalanceGift.toString()
        // The more-recharge entry is shown only when a link exists; its click handler opens that
        // same link.
        if (i.toMoreReChargeLink.isNullOrEmpty()) {
            moreRechargeView.visibility = View.GONE
        } else {
            moreRechargeView.visibility = View.VISIBLE
        }
    }

    private lateinit var progressDialog: SimpleProgressDialog

    private fun observeData() {
        viewModel.getDialogInfo().observe(viewLifecycleOwner, Observer {
            // Each emission dismisses the progress dialog, which the code shows before buyBook and
            // checkCanBuy.
            progressDialog.dismiss()
            info = it
            showInfo()
        })
        viewModel.getBuyResult().observe(viewLifecycleOwner, Observer {
            progressDialog.dismiss()
            when (it) {
                is ViewResult.Success -> {
                    if (!it.data.isNullOrEmpty()) {
                        ToastUtil.show2(context, it.data)
                    }
                    // The listener is called before dismiss because dismiss sets listener to null.
                    listener?.onPurchaseSuccess(bookId)
                    dismiss()
                }
                is ViewResult.Error -> {
                    // Only a non-blank message is shown; other ViewResult states fall to the empty
                    // else branch.
                    if (!it.exception?.message.isNullOrBlank()) {
                        ToastUtil.show2(context, it.exception?.message)
                    }
                }
                else -> {}
            }
        })
        // After a successful recharge, re-check whether the book can be bought
        LiveEventBus
            .get<LocalRechargeResult>("rechargeSuccess")
            .observe(viewLifecycleOwner) {
                progressDialog.show()
                viewModel.checkCanBuy(bookId)
            }
    }

    override fun dismiss() {
        // Clears the listener so nothing is reported after closing; onDestroyView repeats these
        // steps for teardown paths that skip dismiss.
        progressDialog.dismiss()
        listener = null
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; this stretches it to fill the
        // screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                dismiss()
            }
            R.id.buyBtnView -> {
                // Clicks before the info arrives are ignored.
                val info = this.info ?: return
                // Only status 0 buys in place; any other value, say 1, opens buyLink through
                // NdActionUtil with no progress dialog and no buy request.
                if (info.status != 0) {
                    NdActionUtil.openAction(activity, info.buyLink)
                    return
                }
                progressDialog.show()
                viewModel.buyBook(bookId)
            }
            R.id.moreRechargeView -> {
                val info = this.info ?: return
                NdActionUtil.openAction(activity, info.toMoreReChargeLink)
            }
        }
    }

    private var listener: FixedPriceDialogFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host Context implements the interface; otherwise a
        // purchase succeeds without notifying anyone.
        if (context is FixedPriceDialogFragmentListener) {
            listener = context
        }
    }


    override fun onDestroyView() {
        progressDialog.dismiss()
        listener = null
        super.onDestroyView()
    }

    interface FixedPriceDialogFragmentListener {
        fun onPurchaseSuccess(bookId: String)
    }


}
