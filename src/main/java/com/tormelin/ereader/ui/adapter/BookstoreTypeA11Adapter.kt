/*
 * Lays out a flat list of books as rows of four: the first book in each group gets a large card
 * with its cover, name, author, introduction, tags and corner badge, and up to three more books
 * appear as small tiles in a flexbox. setData replaces the list, getItemCount counts the groups of
 * four, and onBindViewHolder slices one group and passes it to the holder's bindItems. The holder
 * rebuilds its tag and tile views on every bind. Day or night colors are picked once per adapter.
 * Clicks report each book's index in the flat list.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dpFloat
import com.tormelin.ereader.core.kt.isConfigurationRtl
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.model.BookstoreChannelItemBook
import com.google.android.flexbox.FlexboxLayout
import kotlin.math.ceil
import kotlin.math.min

/**
 * 上图，下列表样式书城1×4
 * 一项数据选4本书籍作为子item展示
 * 需要手动对数据分组
 */
class BookstoreTypeA11Adapter(private val isNightThemeMode: Boolean) : RecyclerView.Adapter<BookstoreTypeA11Adapter.BookstoreTypeA11AdapterViewHolder>() {
    /**
     * Flat list, not yet grouped: row r shows indices 4r up to 4r+3.
     */
    private var items = arrayListOf<BookstoreChannelItemBook>()
    private var listener: AdapterListener? = null

    /**
     * A null list becomes empty, so the item count drops to 0. A full refresh is used because
     * adding one book moves every later book into a different group.
     */
    fun setData(newData: ArrayList<BookstoreChannelItemBook>?) {
        items = newData ?: arrayListOf()
        notifyDataSetChanged()
    }

    /**
     * Only one listener is kept. Until it is set, clicks do nothing.
     */
    fun setAdapterListener(listener: AdapterListener) {
        this.listener = listener
    }

    /**
     * The holder keeps the adapter and reads its listener only when a click happens, so a listener
     * set after binding still receives clicks.
     */
    class BookstoreTypeA11AdapterViewHolder(
        itemView: View,
        val adapter: BookstoreTypeA11Adapter,
        private val isNightThemeMode: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each color string is parsed at most once per holder. The init block forces the first
         * three to be parsed when the holder is created.
         */
        private val primaryTextColorLazy = lazy { resolvePrimaryTextColor() }
        private val secondaryTextColorLazy = lazy { resolveSecondaryTextColor() }
        private val tertiaryTextColorLazy = lazy { resolveTertiaryTextColor() }
        private val accentColorLazy = lazy { resolveAccentColor() }
        private val tagBackgroundLazy = lazy { resolveTagBackground() }

        val bookFlexbox = itemView.findViewById<FlexboxLayout>(R.id.bookFlexboxLayout)
        private val tagFlexbox = itemView.findViewById<FlexboxLayout>(R.id.tagListView)
        private val bookCover = itemView.findViewById<RoundCornerImageView>(R.id.bookCoverView)
        private val bookName = itemView.findViewById<TextView>(R.id.bookNameView)
        private val author = itemView.findViewById<TextView>(R.id.authorView)
        private val bookDesc = itemView.findViewById<TextView>(R.id.bookDescView)
        private val root = itemView.findViewById<ViewGroup>(R.id.rootView)
        private val bookState = itemView.findViewById<TextView>(R.id.bookStateView)

        /**
         * Text colors depend only on the night flag, which never changes for a holder, so they are
         * set once here and never again in bindItems.
         */
        init {
            bookName.setTextColor(getPrimaryTextColor())
            author.setTextColor(getSecondaryTextColor())
            bookDesc.setTextColor(getTertiaryTextColor())
            // In night mode a half-transparent black overlay dims the cover.
            bookCover.foregroundColor = if (isNightThemeMode) "#80000000".toColorInt() else Color.TRANSPARENT
        }

        private val tagTextColor: Int
            get() = accentColorLazy.value

        private val tagBackground: Int
            get() = tagBackgroundLazy.value

        private fun getPrimaryTextColor() = primaryTextColorLazy.value
        private fun getSecondaryTextColor() = secondaryTextColorLazy.value
        private fun getTertiaryTextColor() = tertiaryTextColorLazy.value

        /**
         * Builds the corner badge background with a 4dp radius. A null or blank end color falls
         * back to white, so a badge with a single color fades to white. toColorInt throws
         * IllegalArgumentException on a string it cannot parse, and bindItems catches that.
         */
        private fun createCornerDrawable(
            startColorStr: String,
            endColorStr: String?,
            isRtl: Boolean
        ): GradientDrawable {
            val radius = 4.dpFloat

            val startColor = startColorStr.toColorInt()
            val endColor = if (endColorStr.isNullOrBlank()) {
                Color.WHITE
            } else {
                endColorStr.toColorInt()
            }

            return ImageUtil.createGradientDrawable(startColor, endColor, radius, isRtl)
        }

        /**
         * The list must not be empty, because first() throws on an empty list. onBindViewHolder
         * never passes one, since each position below getItemCount starts at least one book. Old
         * child views are removed first because holders are recycled; otherwise tags and tiles
         * would pile up on every bind.
         */
        fun bindItems(item: List<BookstoreChannelItemBook>) {
            bookFlexbox.removeAllViews()
            tagFlexbox.removeAllViews()
            val book = item.first()
            bookCover.loadImage(book.coverUrl, R.drawable.default_book_cover_icon)
            bookName.text = book.bookName
            author.text = book.author
            bookDesc.text = book.introduction

            // tagList may be null, and then it is treated like an empty list.
            if (book.tagList?.isNotEmpty() == true) {
                book.tagList.forEach { tag ->
                    val itemView = LayoutInflater
                        .from(tagFlexbox.context)
                        .inflate(R.layout.bookstore_item_type_tag_item, tagFlexbox, false)
                    val tagView = itemView.findViewById<TextView>(R.id.tagView)
                    tagView.text = tag.tagName
                    tagView.setTextColor(tagTextColor)
                    tagView.setBackgroundResource(tagBackground)
                    tagFlexbox.addView(itemView)
                }
                tagFlexbox.isVisible = true
            } else {
                tagFlexbox.isGone = true
            }

            root.setOnClickListener {
                // The click reports the flat index of the group's first book, for example 8 for
                // row 2, using the holder's position at the moment of the click.
                adapter.listener?.onItemClick(adapter, it, adapterPosition * 4, book)
            }

            // 角标背景色
            val bgColor = if (isNightThemeMode) {
                book.cornerMark.bgNightColor
            } else {
                book.cornerMark.bgColor
            }
            // 角标渐变终点背景色
            val endBgColor = if (isNightThemeMode) {
                book.cornerMark.endBgNightColor
            } else {
                book.cornerMark.endBgColor
            }
            // 角标文字颜色
            val textColor = if (isNightThemeMode) {
                book.cornerMark.textNightColor
            } else {
                book.cornerMark.textColor
            }
            // An empty or missing badge text hides the badge entirely, and its colors are then
            // ignored.
            if (book.cornerMark.text.isNullOrEmpty()) {
                bookState.isGone = true
            } else {
                bookState.isVisible = true
                bookState.text = book.cornerMark.text
                // If the background color fails to parse, the exception skips the text color step
                // too, and the badge keeps the background and text color it already had.
                try {
                    if (!bgColor.isNullOrEmpty()) {
                        val drawable =
                            createCornerDrawable(bgColor, endBgColor, bookState.isConfigurationRtl())
                        bookState.background = drawable
                    }
                    if (!textColor.isNullOrEmpty()) {
                        bookState.setTextColor(textColor.toColorInt())
                    }
                } catch (e: IllegalArgumentException) {
                }
            }

            // 下面三个列表
            for (i in 1..3) {
                // getOrNull returns null for the missing slots of a last group with fewer than
                // four books.
                val subBook = item.getOrNull(i)
                val itemView = LayoutInflater
                    .from(bookFlexbox.context)
                    .inflate(
                        R.layout.bookstore_item_type_a11_list_item_sub_item,
                        bookFlexbox,
                        false
                    )
                val bookCoverView = itemView.findViewById<RoundCornerImageView>(R.id.bookCoverView)
                val bookNameView = itemView.findViewById<TextView>(R.id.bookNameView)
                val bookStateView = itemView.findViewById<TextView>(R.id.bookStateView)
                if (subBook != null) {
                    itemView.isVisible = true
                    // The tiles are newly inflated on each bind, so the night overlay must be set
                    // every time, unlike the main cover, which is set in init.
                    bookCoverView.foregroundColor = if (isNightThemeMode) "#80000000".toColorInt() else Color.TRANSPARENT
                    bookCoverView.loadImage(subBook.coverUrl, R.drawable.default_book_cover_icon)
                    bookNameView.text = subBook.bookName
                    // The click reports the flat index. For example, row 1, slot 2 gives 4·1+2 =
                    // 6, and item[i] is the same book as subBook.
                    itemView.setOnClickListener {
                        adapter.listener?.onItemClick(
                            adapter,
                            itemView,
                            adapterPosition * 4 + i,
                            item[i]
                        )
                    }

                    // 角标背景色
                    val subBgColor = if (isNightThemeMode) {
                        subBook.cornerMark.bgNightColor
                    } else {
                        subBook.cornerMark.bgColor
                    }
                    // 角标渐变终点背景色
                    val subEndBgColor = if (isNightThemeMode) {
                        subBook.cornerMark.endBgNightColor
                    } else {
                        subBook.cornerMark.endBgColor
                    }
                    // 角标文字颜色
                    val subTextColor = if (isNightThemeMode) {
                        subBook.cornerMark.textNightColor
                    } else {
                        subBook.cornerMark.textColor
                    }
                    if (subBook.cornerMark.text.isNullOrEmpty()) {
                        bookStateView.isGone = true
                    } else {
                        bookStateView.isVisible = true
                        bookStateView.text = subBook.cornerMark.text
                        try {
                            if (!subBgColor.isNullOrEmpty()) {
                                val subDrawable =
                                    createCornerDrawable(
                                        subBgColor,
                                        subEndBgColor,
                                        bookStateView.isConfigurationRtl()
                                    )
                                bookStateView.background = subDrawable
                            }
                            if (!subTextColor.isNullOrEmpty()) {
                                bookStateView.setTextColor(subTextColor.toColorInt())
                            }
                        } catch (e: IllegalArgumentException) {
                        }
                    }
                } else {
                    // isInvisible keeps the empty tile's space, unlike isGone, so the visible
                    // tiles stay in their columns.
                    itemView.isInvisible = true
                }
                bookFlexbox.addView(itemView)
            }
        }

        /**
         * Night colors use the eight-digit form that carries alpha over white; day colors are
         * opaque six-digit grays.
         */
        private fun resolvePrimaryTextColor(): Int {
            return if (isNightThemeMode) "#deffffff".toColorInt() else "#333333".toColorInt()
        }

        private fun resolveSecondaryTextColor(): Int {
            return if (isNightThemeMode) "#61ffffff".toColorInt() else "#999999".toColorInt()
        }

        /**
         * Currently returns the same values as the secondary color.
         */
        private fun resolveTertiaryTextColor(): Int {
            return if (isNightThemeMode) "#61ffffff".toColorInt() else "#999999".toColorInt()
        }

        private fun resolveAccentColor(): Int {
            return if (isNightThemeMode) "#8c1e55".toColorInt() else "#ea328d".toColorInt()
        }

        /**
         * Returns a drawable resource id, not a color, so the caller uses it with
         * setBackgroundResource.
         */
        private fun resolveTagBackground(): Int {
            return if (isNightThemeMode) {
                R.drawable.bookstore_item_type_list_item_tag_bg_night
            } else {
                R.drawable.bookstore_item_type_list_item_tag_bg
            }
        }
    }

    /**
     * Every row uses the same layout, and viewType is ignored.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BookstoreTypeA11AdapterViewHolder {
        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.bookstore_item_type_a11_list_item, parent, false)
        return BookstoreTypeA11AdapterViewHolder(view, this, isNightThemeMode)
    }

    override fun onBindViewHolder(holder: BookstoreTypeA11AdapterViewHolder, position: Int) {
        // With 10 books, position 2 gets subList(8, 10), which is two books. toList copies the
        // slice so the holder does not keep a live view into the caller's list.
        holder.bindItems(items.subList(position * 4, min(items.size, (position + 1) * 4)).toList())
    }

    override fun getItemCount(): Int {
        // Rounds up so a partial last group still gets a row: 10 books give 3 rows, 8 give 2, and
        // 0 give none.
        return ceil(items.size.toDouble() / 4).toInt()
    }

    /**
     * position is the book's index in the flat list passed to setData, not the row index.
     */
    interface AdapterListener {
        fun onItemClick(
            adapter: BookstoreTypeA11Adapter,
            view: View,
            position: Int,
            book: BookstoreChannelItemBook
        )
    }
}
