/*
 * Builds an emoji keyboard view. Style attributes pick the background, delete icon and indicator
 * dots, then a ViewPager shows one RecyclerView grid per page with a row of dots beneath it. The
 * pager adapter creates pages on demand from EmojiManager's resource list. Each cell click becomes
 * an emoji name or the delete token and is passed to the listener set through
 * setOnItemClickListener. The dot row is redrawn whenever a page is selected.
 */
package com.tormelin.component.emoji

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * 表情面板：每页 ROW x COLUMN 格，最后一格是删除键。点表情回调它的名字（如 "[e1]"），点删除键回调 "/DEL"
 */
class EmojiBoard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var onItemClickListener: ((String) -> Unit)? = null

    init {
        // Attributes are read once and released with recycle; defaults apply when the layout
        // leaves them out.
        val a = context.obtainStyledAttributes(attrs, R.styleable.EmojiBoard)
        setBackgroundColor(a.getColor(R.styleable.EmojiBoard_backgroundColor, Color.WHITE))
        val deleteIcon = a.getResourceId(R.styleable.EmojiBoard_deleteIcon, R.drawable.emoji_delete_icon)
        val selected = a.getResourceId(R.styleable.EmojiBoard_emojiIndicatorSelected, R.drawable.emoji_indicator_selected)
        val unselected = a.getResourceId(R.styleable.EmojiBoard_emojiIndicatorUnselected, R.drawable.emoji_indicator_unselected)
        a.recycle()

        // Inflated unattached and then added by hand, so this LinearLayout holds the board as its
        // single child.
        val board = LayoutInflater.from(context).inflate(R.layout.emoji_board_layout, this, false)
        addView(board)
        val pager: ViewPager = board.findViewById(R.id.emoji_view_pager)
        val indicator: LinearLayout = board.findViewById(R.id.emoji_view_pager_indicator)
        val manager = EmojiManager.getInstance(context)
        val perPage = EmojiManager.getOnePageSize()

        pager.adapter = object : PagerAdapter() {
            override fun getCount() = EmojiManager.getPageSize()

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Each position maps to a slice of the emoji list: with perPage 20, page 2 covers
                // indices 40 up to 60. The end is cut at the emoji count on the last page.
                val from = position * perPage
                val adapter = EmojiAdapter()
                // The delete icon is appended after the slice, so it is the last cell even on a
                // short last page.
                adapter.setItems(EmojiManager.getEmojiResList(from, minOf(from + perPage, EmojiManager.getEmojiCount())) + deleteIcon)
                adapter.setOnEmojiClickListener { index ->
                    val name = if (index == adapter.items.size - 1) "/DEL" else manager.getEmojiName(from + index, EmojiManager.LANG_EN)
                    onItemClickListener?.invoke(name)
                }
                val page = RecyclerView(context).apply {
                    layoutManager = GridLayoutManager(context, EmojiManager.COLUMN)
                    this.adapter = adapter
                }
                // The pager expects instantiateItem to add the page itself and return a key; the
                // view is its own key, matching isViewFromObject.
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        repeat(EmojiManager.getPageSize()) {
            // One dot per page; the padding is in pixels, not dp.
            indicator.addView(ImageView(context).apply { setPadding(8, 0, 8, 0) })
        }
        val showPage = { page: Int ->
            for (i in 0 until indicator.childCount) {
                (indicator.getChildAt(i) as ImageView).setImageResource(if (i == page) selected else unselected)
            }
        }
        // No page-selected event fires for the first page, so its dot is set here.
        showPage(0)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
    }

    /**
     * Only one listener is kept; a later call replaces it, and clicks before the first call are
     * dropped.
     */
    fun setOnItemClickListener(listener: (String) -> Unit) {
        onItemClickListener = listener
    }
}
