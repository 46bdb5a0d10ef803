/*
 * Binds a book's chapter list into rows, each showing the chapter name, a price or status label,
 * and an svip badge, with colours taken from night mode when enableNightTheme is set. Callers load
 * chapters with setChapters and the user's purchase records with setPurchasedChapters, and they
 * set three index fields that decide which row is highlighted. The ascending flag is shared by
 * setChapters, reverseOrder and the highlight check in convert, so the highlight follows the same
 * chapter after the list is flipped. For each row, convert matches the chapter id against the
 * purchase records to choose its label and lock background.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.Chapter
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.readerengine.ReadBookControl

class ChapterListAdapter(
    /**
     * 是否启用白天/夜间主题。
     */
    val enableNightTheme: Boolean = false
) : BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.chapter_list_item) {

    /**
     * Row to highlight, counted in ascending order; convert mirrors it when the list is shown
     * descending. It is written by setCurrentChapterIndex.
     */
    private var selectedIndex = 0
    /**
     * It is written by setSelectedIndex, and a row can be highlighted only while it equals
     * lastCheckedIndex.
     */
    private var currentChapterIndex = 0
    private var lastCheckedIndex = 0

    private fun createReadBookControl() = ReadBookControl.getInstance()
    /**
     * ReadBookControl.getInstance() is called only on first access, and the result is reused for
     * every later bind.
     */
    private val readBookControlLazy = lazy { createReadBookControl() }
    private val readBookControl: ReadBookControl
        get() = readBookControlLazy.value

    /**
     * The order now on screen. setChapters applies it to each new list, so a reload after
     * reverseOrder stays descending.
     */
    private var ascending = true

    private var purchasedChapters =
        ArrayList<LocalPurchasedChapterInfo>()

    /**
     * An empty list returns at once, so the old records stay in place and no redraw happens. A
     * non-empty list replaces them all and rebinds every row.
     */
    fun setPurchasedChapters(list: ArrayList<LocalPurchasedChapterInfo>) {
        if (list.isEmpty()) {
            return
        }
        purchasedChapters.clear()
        purchasedChapters.addAll(list)
        this.notifyDataSetChanged()
    }

    fun setChapters(dataList: ArrayList<Chapter>) {
        // The list is copied first, so reversing it for a descending view leaves the caller's list
        // unchanged.
        val list = dataList.toMutableList()
        if (!ascending) {
            list.reverse()
        }
        setNewData(list)
    }

    fun setSelectedIndex(index: Int) {
        currentChapterIndex = index
    }

    fun setCurrentChapterIndex(index: Int) {
        selectedIndex = index
    }

    fun setLastCheckedIndex(index: Int) {
        lastCheckedIndex = index
    }

    /**
     * Reverses the adapter's data in place. The flag flips only when there is data, so calling
     * this on an empty list leaves the order unchanged for the next setChapters.
     */
    fun reverseOrder() {
        if (data.isNotEmpty()) {
            data.reverse()
            notifyDataSetChanged()
            ascending = !ascending
        }
    }

    fun isAscending(): Boolean {
        return ascending
    }

    /**
     * Linear scan that returns the first record whose chapterId matches, or null when none does.
     */
    fun findPurchasedInfo(chapterId: String): LocalPurchasedChapterInfo? {
        for (chapter in purchasedChapters) {
            if (chapterId == chapter.chapterId) {
                return chapter
            }
        }
        return null
    }

    override fun convert(helper: BaseViewHolder, item: Chapter) {
        // The night styling needs both the constructor flag and the reader's current night mode.
        // Otherwise the day colours are used.
        if (enableNightTheme && readBookControl.isNightMode) {
            val colorStateList = mContext.resources.getColorStateList(R.color.chapter_name_text_night_color)
            helper.getView<TextView>(R.id.chapterNameView).setTextColor(colorStateList)

            helper.setTextColor(R.id.chapterPriceView, mContext.resources.getColor(R.color.main_text_night_color))
            helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_night_icon)
        } else {
            val colorStateList = mContext.resources.getColorStateList(R.color.chapter_name_text_color)
            helper.getView<TextView>(R.id.chapterNameView).setTextColor(colorStateList)

            helper.setTextColor(R.id.chapterPriceView, mContext.resources.getColor(R.color.second_text_color))
            helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_icon)
        }

        helper.setText(R.id.chapterNameView, item.chapterName)

        // Example: with 10 rows, selectedIndex 2 and the list descending, the highlight goes to
        // position 10 − 2 − 1 = 7, which is the same chapter that sat at position 2 before the
        // flip.
        val selected = (lastCheckedIndex == currentChapterIndex) && ((ascending && (helper.adapterPosition == selectedIndex))
                || (!ascending && (helper.adapterPosition == data.size - selectedIndex - 1)))
        helper.getView<TextView>(R.id.chapterNameView).isSelected = selected

        // Free chapters never show a lock background or the svip badge, only "downloaded" or
        // "free".
        if (item.isFreeChapter()) {
            helper.setBackgroundRes(R.id.chapterPriceView, 0)
            if (item.isFileExist) {
                helper.setText(R.id.chapterPriceView, R.string.already_download)
            } else {
                helper.setText(R.id.chapterPriceView, R.string.chapter_free)
            }
            helper.setGone(R.id.svipIconView, false)

        } else {
            // A non-free chapter whose coin is "0" shows only "downloaded" or an empty label.
            if (item.coin == "0") {
                if (item.isFileExist) {
                    helper.setText(R.id.chapterPriceView, R.string.already_download)
                    helper.setBackgroundRes(R.id.chapterPriceView, 0)
                } else {
                    helper.setText(R.id.chapterPriceView, "")
                    helper.setBackgroundRes(R.id.chapterPriceView, 0)
                }
            } else {
                // A priced chapter with a purchase record is labelled by record kind. With no
                // record it falls into the run block below.
                findPurchasedInfo(item.id)?.let {
                    if (it.isNormalChapter()) {
                        if (item.isFileExist) {
                            helper.setText(R.id.chapterPriceView, R.string.already_download)
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        } else {
                            helper.setText(R.id.chapterPriceView, R.string.already_purchased)
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        }
                    } else if (it.isCanBeExpiredChapter()) {
                        // An expirable purchase counts as bought only while it is valid.
                        if (it.valid) {
                            if (item.isFileExist) {
                                helper.setText(R.id.chapterPriceView, R.string.already_download)
                                helper.setBackgroundRes(R.id.chapterPriceView, 0)
                            } else {
                                helper.setText(R.id.chapterPriceView, R.string.already_purchased)
                                helper.setBackgroundRes(R.id.chapterPriceView, 0)
                            }
                        } else {
                            // An expired purchase clears the text and shows the invalid-lock
                            // background instead.
                            helper.setText(R.id.chapterPriceView, "")
                            if (enableNightTheme && readBookControl.isNightMode) {
                                helper.setBackgroundRes(R.id.chapterPriceView, R.drawable.chapter_list_ad_chapter_invalid_lock_night)
                            } else {
                                helper.setBackgroundRes(R.id.chapterPriceView, R.drawable.chapter_list_ad_chapter_invalid_lock)
                            }
                        }
                    } else {
                        // Any other record kind shows "downloaded" or nothing, with no lock.
                        if (item.isFileExist) {
                            helper.setText(R.id.chapterPriceView, R.string.already_download)
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        } else {
                            helper.setText(R.id.chapterPriceView, "")
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        }
                    }
                }
                    ?: run {
                        // Without a purchase record, a chapter that is not downloaded gets the
                        // plain lock background.
                        if (item.isFileExist) {
                            helper.setText(R.id.chapterPriceView, R.string.already_download)
                            helper.setBackgroundRes(R.id.chapterPriceView, 0)
                        } else {
                            helper.setText(R.id.chapterPriceView, "")
                            if (enableNightTheme && readBookControl.isNightMode) {
                                helper.setBackgroundRes(R.id.chapterPriceView, R.drawable.chapter_lock_night)
                            } else {
                                helper.setBackgroundRes(R.id.chapterPriceView, R.drawable.chapter_lock)
                            }
                        }
                    }
            }
        }

        // setGone(id, true) makes the badge visible. Only non-free chapters with lockType 1 show
        // it, and the icon is picked again here to match the theme.
        if (!item.isFreeChapter() && item.lockType == 1) {
            if (enableNightTheme && readBookControl.isNightMode) {
                helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_night_icon)
            } else {
                helper.setImageResource(R.id.svipIconView, R.drawable.chapter_list_svip_icon)
            }
            helper.setGone(R.id.svipIconView, true)
        } else {
            helper.setGone(R.id.svipIconView, false)
        }
    }

}
