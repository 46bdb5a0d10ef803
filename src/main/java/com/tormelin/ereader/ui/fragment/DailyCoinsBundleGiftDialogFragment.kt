/*
 * A dialog shows a daily coin bundle card: the total as gradient text, an optional remark and a
 * swipeable carousel of extra rewards with the selected reward's name shown below. newInstance
 * sets nightTheme and cardInfo before the view is built, and the lazy adapter reads nightTheme on
 * its first access in doOnViewCreated. Touches on the pager's container are forwarded to the
 * ViewPager2's inner RecyclerView, so swipes there also move the carousel. Dark drawables and
 * colors replace the day look only when the night flag is set and the reader is in night mode.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.kt.withItalicOverhangGuard
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.ui.adapter.DailyCoinsBundleExtGiftAdapter
import com.tormelin.ereader.widget.LinearColorTextView

import kotlin.math.abs

/**
 * B类超值福包比拼
 *
 */
class DailyCoinsBundleGiftDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {

    companion object {
        fun newInstance(
            enableNightTheme: Boolean, info: DailyCoinsBundleBCardInfo
        ): DailyCoinsBundleGiftDialogFragment {
            val fragment = DailyCoinsBundleGiftDialogFragment()
            fragment.nightTheme = enableNightTheme
            fragment.cardInfo = info
            return fragment
        }
    }

    /**
     * Lazy creation delays construction until doOnViewCreated, after newInstance has set
     * nightTheme; built earlier, the adapter would keep the default false.
     */
    private val adapter by lazy(::createAdapter)
    /**
     * Bounds for the page transformer: the centred page is drawn at full size and its neighbours
     * shrink toward 0.8.
     */
    private val minScale = 0.8f
    private val maxScale = 1f

    private var nightTheme = false
    /**
     * Set only by newInstance and not stored in arguments, so a fragment built any other way shows
     * this empty default.
     */
    private var cardInfo = DailyCoinsBundleBCardInfo()

    private lateinit var rootView: ViewGroup
    private lateinit var topMaskView: View
    private lateinit var totalView: LinearColorTextView
    private lateinit var totalEndTextView: TextView
    private lateinit var giftViewPage: ViewPager2
    private lateinit var closeBtn: ImageView
    private lateinit var itemNameText: TextView
    private lateinit var remarkTextView: TextView
    private lateinit var extraTextView: TextView
    private lateinit var dividerLeftView: ImageView
    private lateinit var dividerRightView: ImageView
    private lateinit var dividerViewGroup: ViewGroup
    private lateinit var viewPagerContainer: ViewGroup

    /**
     * Taken as the first child of giftViewPage; the nullable cast leaves it null if there is none,
     * and forwarded touches then return false.
     */
    private var recyclerView: RecyclerView? = null


    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        rootView = view.findViewById(R.id.rootView)
        topMaskView = view.findViewById(R.id.topMaskView)
        totalView = view.findViewById(R.id.totalView)
        totalEndTextView = view.findViewById(R.id.totalEndTextView)
        totalEndTextView.text =
            getString(R.string.simple_benefits_packet_total).withItalicOverhangGuard()
        giftViewPage = view.findViewById(R.id.giftViewPage)
        closeBtn = view.findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener(this)
        remarkTextView = view.findViewById(R.id.remarkTextView)
        itemNameText = view.findViewById(R.id.itemNameText)
        extraTextView = view.findViewById(R.id.extraTextView)
        dividerLeftView = view.findViewById(R.id.dividerLeftView)
        dividerRightView = view.findViewById(R.id.dividerRightView)
        dividerViewGroup = view.findViewById(R.id.dividerViewGroup)
        viewPagerContainer = view.findViewById(R.id.viewPagerContainer)
        recyclerView = giftViewPage.getChildAt(0) as RecyclerView?
        viewPagerContainer.setOnTouchListener { _, event ->
            // 将手势事件转发到 RecyclerView 处理
            recyclerView?.dispatchTouchEvent(event) ?: false
        }
        // A null or blank remark hides the view; otherwise escaped line breaks in the text are
        // turned into real ones first.
        cardInfo.remark?.takeIf { !it.isBlank() }?.let {
            remarkTextView.isVisible = true
            remarkTextView.text = formatRemark(it)
        } ?: run {
            remarkTextView.isVisible = false
        }
        // Day gradient colors, replaced below when the night branch applies.
        totalView.setTextColors(
            Color.parseColor("#6e2b54"),
            Color.parseColor("#c03079")
        )
        totalView.text = cardInfo.total.toString().withItalicOverhangGuard()

        // Scale is 0.8 + (1 - |position|) * 0.2: position 0 gives 1.0, position 0.5 gives 0.9, and
        // anything beyond one page away stays at 0.8.
        giftViewPage.setPageTransformer { page, position ->
            val scale = if (abs(position) <= 1) minScale + (1 - abs(position)) * (maxScale - minScale) else minScale
            page.scaleX = scale
            page.scaleY = scale
        }
        // Three pages on each side stay laid out, so the shrunken neighbours are visible beside
        // the current page.
        giftViewPage.offscreenPageLimit = 3
        giftViewPage.adapter = adapter
        giftViewPage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Indexes extCardRewards by pager position, so the adapter must be given this same
                // list.
                itemNameText?.text = cardInfo.extCardRewards[position].name
                super.onPageSelected(position)
            }
        })
        adapter.setRewardList(cardInfo.extCardRewards)
        // With no rewards the pager, its divider and the name label are all hidden, leaving only
        // the total and remark.
        if (cardInfo.extCardRewards.isEmpty()) {
            giftViewPage.isVisible = false
            dividerViewGroup.isVisible = false
            itemNameText.isVisible = false
        } else {
            giftViewPage.isVisible = true
            dividerViewGroup.isVisible = true
            itemNameText.isVisible = true
        }
        // Both conditions are needed: the flag passed to newInstance and the reader's current
        // night mode.
        if (nightTheme && ReadBookControl.getInstance().isNightMode) {
            rootView.setBackgroundResource(R.drawable.fragment_dialog_daily_coins_bundle_gift_bg_dark)
            topMaskView.isInvisible = true
            totalView.setTextColors(
                Color.parseColor("#ea328d"),
                Color.parseColor("#a92969")
            )
            totalEndTextView.setTextColor(Color.parseColor("#deffffff"))
            remarkTextView.setTextColor(Color.parseColor("#80ffffff"))
            extraTextView.setTextColor(Color.parseColor("#61ffffff"))
            itemNameText.setTextColor(Color.parseColor("#deffffff"))
            extraTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.daily_coins_bundle_ext_gift_icon_dark, 0, 0, 0
            )
            dividerLeftView.setImageResource(
                R.drawable.daily_coins_bundle_gift_divider_left_dark
            )
            dividerRightView.setImageResource(
                R.drawable.daily_coins_bundle_gift_divider_right_dark
            )
            closeBtn.setImageResource(R.drawable.daily_coins_bundle_close_icon_dark)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_dialog_daily_coins_bundle_gift

    override fun onClick(v: View) {
        if (v.id == R.id.closeBtn) {
            dismiss()
        }
    }

    private fun formatRemark(sourceText: String): String {
        // The two-character sequence for \r\n is replaced first; done in the other order, its \n
        // part would become a newline and leave a literal backslash-r behind, e.g. "a\\r\\nb" must
        // become "a", CR LF, "b".
        return sourceText
            .replace("\\r\\n", "\r\n")
            .replace("\\n", "\n")
    }

    private fun createAdapter(): DailyCoinsBundleExtGiftAdapter {
        // nightTheme is read only once here, so changing the flag after the adapter exists has no
        // effect on it.
        return DailyCoinsBundleExtGiftAdapter(nightTheme)
    }
}
