/*
 * Bottom sheet offering to buy a whole book with coins, showing its cover, name, author, coin
 * price and the user's current balance. The views are looked up once in onCreateDialog, so
 * bindBook must run after that. bindBook fills the views and applies the theme, and
 * updateMoneyText can refresh the balance later, for example after a top-up. Button taps go to the
 * OnBuyFullBookListener set by the caller, and dismiss drops that listener again.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.widget.BottomDialog
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.FullBook
import com.tormelin.ereader.readerengine.ReadBookControl
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 全本购买对话框
 */
class BuyFullBookDialog(
    context: Context,
    enableNightTheme: Boolean = false,
): BottomDialog(context), View.OnClickListener {

    private lateinit var rootView: View

    private lateinit var titleView: TextView
    private lateinit var divider1View: View
    private lateinit var rechargeBtn: TextView

    private lateinit var bookCoverView: RoundCornerImageView
    private lateinit var bookCoverMaskView: RoundCornerImageView
    private lateinit var moneyHintView: TextView
    private lateinit var needMoneyView: TextView
    private lateinit var buyFullBookTipView: TextView

    private lateinit var bookNameView: TextView
    private lateinit var bookAuthorView: TextView

    private lateinit var accountMoneyView: TextView

    private lateinit var divider2View: View
    private lateinit var remainingHintView: TextView
    private lateinit var coinHintView: TextView
    private lateinit var buyBtn: TextView
    private var listener: OnBuyFullBookListener? = null
    /**
     * Holds the constructor's enableNightTheme flag. It only permits night styling, which also
     * needs the reader engine to be in night mode.
     */
    private var nightTheme: Boolean = false

    init {
        this.nightTheme = enableNightTheme
    }


    /**
     * Must be called again after each dismiss, because dismiss clears the listener and later taps
     * would then reach nobody.
     */
    fun setListener(listener: OnBuyFullBookListener) {
        this.listener = listener
    }


    override fun getContentViewResId() = R.layout.dialog_buy_full_book

    /**
     * Every view field is lateinit and assigned only here, so bindBook, applyTheme and
     * updateMoneyText throw if they run before this.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)

        rootView = findViewById(R.id.rootView)

        titleView = findViewById(R.id.titleView)
        divider1View = findViewById(R.id.divider1View)
        rechargeBtn = findViewById(R.id.rechargeBtn)

        bookCoverView = findViewById(R.id.bookCoverView)
        bookCoverMaskView = findViewById(R.id.bookCoverMaskView)
        moneyHintView = findViewById(R.id.moneyHintView)
        needMoneyView = findViewById(R.id.needMoneyView)
        buyFullBookTipView = findViewById(R.id.buyFullBookTipView)
        bookNameView = findViewById(R.id.bookNameView)
        bookAuthorView = findViewById(R.id.bookAuthorView)

        remainingHintView = findViewById(R.id.remainingHintView)
        accountMoneyView = findViewById(R.id.accountMoneyView)
        divider2View = findViewById(R.id.divider2View)
        coinHintView = findViewById(R.id.coinHintView)
        buyBtn = findViewById(R.id.buyBtn)
    }

    /**
     * Click handlers are attached here rather than in onCreateDialog, so both buttons do nothing
     * until a book has been bound.
     */
    fun bindBook(book: FullBook) {
        rechargeBtn.setOnClickListener(this)
        buyBtn.setOnClickListener(this)

        bookCoverView.loadImage(book.coverUrl, R.drawable.default_book_cover_icon)
        bookNameView.text = book.bookName
        bookAuthorView.text = book.author
        needMoneyView.text = book.needCoin.toString()
        // A missing user or money value gives an empty string through orEmpty and is shown as 0. A
        // balance of 12 is shown as 12.
        val money = UserManager.getUser()?.money?.toString().orEmpty()
        if (money.isEmpty()) {
            accountMoneyView.text = "0"
        } else {
            accountMoneyView.text = money
        }

        applyTheme()
    }

    /**
     * Night colours are used only when both flags are true, so a dialog built with
     * enableNightTheme false stays in day colours even while the reader is in night mode. Both
     * branches set the same views, so switching from one theme to the other leaves nothing of the
     * old one behind. It can be called again without rebinding the book data.
     */
    fun applyTheme() {
        // 日间/夜间主题
        if (nightTheme && ReadBookControl.getInstance().isNightMode) {
            rootView.setBackgroundColor(context.resources.getColor(R.color.night_theme_bg_color))

            titleView.setTextColor(context.resources.getColor(R.color.main_text_night_color))
            rechargeBtn.setTextColor(context.resources.getColor(R.color.main_primary_night_color))
            divider1View.setBackgroundColor(context.resources.getColor(R.color.divider_night_color))
            // The cover mask is tinted only at night. The day branch resets it to transparent, so
            // by day the cover is not covered.
            bookCoverMaskView.setBackgroundColor(Color.parseColor("#80000000"))
            moneyHintView.setTextColor(context.resources.getColor(R.color.main_primary_night_color))
            needMoneyView.setTextColor(context.resources.getColor(R.color.main_primary_night_color))
            buyFullBookTipView.setTextColor(context.resources.getColor(R.color.second_text_night_color))
            bookNameView.setTextColor(context.resources.getColor(R.color.main_text_night_color))
            bookAuthorView.setTextColor(context.resources.getColor(R.color.second_text_night_color))
            divider2View.setBackgroundColor(context.resources.getColor(R.color.divider_night_color))
            remainingHintView.setTextColor(context.resources.getColor(R.color.main_text_night_color))
            accountMoneyView.setTextColor(context.resources.getColor(R.color.main_text_night_color))
            coinHintView.setTextColor(context.resources.getColor(R.color.second_text_night_color))
            buyBtn.setBackgroundResource(R.drawable.confirm_buy_full_book_btn_night)
            buyBtn.setTextColor(Color.parseColor("#896d6a"))
        } else {
            // Day branch, also taken whenever the dialog was built without night support.
            rootView.setBackgroundColor(context.resources.getColor(R.color.white))

            titleView.setTextColor(context.resources.getColor(R.color.main_text_color))
            rechargeBtn.setTextColor(context.resources.getColor(R.color.main_primary_color))
            divider1View.setBackgroundColor(Color.parseColor("#e5e5e5"))
            bookCoverMaskView.setBackgroundColor(Color.TRANSPARENT)
            moneyHintView.setTextColor(context.resources.getColor(R.color.main_primary_color))
            needMoneyView.setTextColor(context.resources.getColor(R.color.main_primary_color))
            buyFullBookTipView.setTextColor(context.resources.getColor(R.color.second_text_color))
            bookNameView.setTextColor(context.resources.getColor(R.color.main_text_color))
            bookAuthorView.setTextColor(context.resources.getColor(R.color.second_text_color))
            divider2View.setBackgroundColor(Color.parseColor("#e5e5e5"))
            remainingHintView.setTextColor(context.resources.getColor(R.color.main_text_color))
            accountMoneyView.setTextColor(context.resources.getColor(R.color.main_text_color))
            coinHintView.setTextColor(context.resources.getColor(R.color.second_text_color))
            buyBtn.setBackgroundResource(R.drawable.confirm_buy_full_book_btn)
            buyBtn.setTextColor(context.resources.getColor(R.color.white))
        }
    }

    /**
     * Does nothing while the dialog is hidden, since bindBook sets the balance when a book is
     * bound. It uses the same empty-to-0 rule as bindBook, and any exception is only printed.
     */
    fun updateMoneyText() {
        try {
            if (isShowing) {
                val money = UserManager.getUser()?.money?.toString().orEmpty()
                if (money.isEmpty()) {
                    accountMoneyView.text = "0"
                } else {
                    accountMoneyView.text = money
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rechargeBtn -> listener?.onRechargeClick()
            R.id.buyBtn -> listener?.onBuyClick()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Clearing the listener first means no callback reaches the caller once closing starts, and
     * the dialog no longer keeps a reference to the caller.
     */
    override fun dismiss() {
        this.listener = null
        super.dismiss()
    }

    /**
     * Implemented by the caller. rechargeBtn triggers onRechargeClick and buyBtn triggers
     * onBuyClick.
     */
    interface OnBuyFullBookListener {
        fun onRechargeClick()

        fun onBuyClick()
    }

}
