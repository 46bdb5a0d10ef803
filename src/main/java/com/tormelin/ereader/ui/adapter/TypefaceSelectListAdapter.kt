/*
 * Binds each Font row of a typeface picker, choosing colors and drawables by the reader's night
 * mode and showing either the font's name or its preview image. The reading settings come from
 * ReadBookControl.getInstance(), fetched on the first bind and reused for every later row. Each
 * bind sets, in order, the theme styling, then name or image, then the download button, then the
 * selected mark. While an item is downloading, the progress view takes the place of both the
 * button and the mark. Clicks on downloadView are registered as child clicks, so the list's
 * item-child click handler receives them.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.Font
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.util.AppBizUtils

class TypefaceSelectListAdapter : BaseQuickAdapter<Font, BaseViewHolder>(R.layout.typeface_list_item) {

    /**
     * Lazy, so the settings singleton is looked up only when the first row binds, not when the
     * adapter is constructed.
     */
    private val bookControlLazy = lazy { createBookControl() }

    private val mBookControlControl: ReadBookControl
        get() = bookControlLazy.value

    /**
     * BaseViewHolder.setGone(id, true) makes the view visible and false makes it GONE, so each
     * name/image pair below always leaves exactly one of the two shown.
     */
    override fun convert(helper: BaseViewHolder, item: Font) {
        helper.setText(R.id.typefaceNameView, item.fontName)
        helper.addOnClickListener(R.id.downloadView)
        if (mBookControlControl.isNightMode) {
            helper.setTextColor(
                R.id.typefaceNameView,
                mContext.resources.getColor(R.color.main_text_night_color)
            )
            helper.setImageResource(
                R.id.selectedView,
                R.drawable.typeface_selected_night
            )

            helper.setTextColor(
                R.id.downloadView,
                mContext.resources.getColor(R.color.second_text_night_color)
            )
            helper.setBackgroundRes(R.id.downloadView, R.drawable.typeface_download_night_btn)

            // The item whose fontId is -100 always shows its text name and never an image, in both
            // themes.
            if (item.fontId == -100) {
                helper.setGone(R.id.typefaceNameView, true)
                helper.setGone(R.id.typefaceImageView, false)
            } else {
                // Night mode prefers the night preview image and falls back to the day image. It
                // shows the text name only when both URLs are null or empty.
                if (!item.fontImageUrlNight.isNullOrEmpty()) {
                    helper.setGone(R.id.typefaceNameView, false)
                    helper.setGone(R.id.typefaceImageView, true)
                    helper.getView<ImageView>(R.id.typefaceImageView)
                        .loadImage(item.fontImageUrlNight)
                } else if (!item.fontImageUrl.isNullOrEmpty()) {
                    helper.setGone(R.id.typefaceNameView, false)
                    helper.setGone(R.id.typefaceImageView, true)
                    helper.getView<ImageView>(R.id.typefaceImageView)
                        .loadImage(item.fontImageUrl)
                } else {
                    helper.setGone(R.id.typefaceNameView, true)
                    helper.setGone(R.id.typefaceImageView, false)
                }
            }
        } else {
            helper.setTextColor(
                R.id.typefaceNameView,
                mContext.resources.getColor(R.color.main_text_color)
            )
            helper.setImageResource(R.id.selectedView, R.drawable.typeface_selected)

            helper.setTextColor(R.id.downloadView, Color.parseColor("#666666"))
            helper.setBackgroundRes(R.id.downloadView, R.drawable.typeface_download_btn)

            if (item.fontId == -100) {
                helper.setGone(R.id.typefaceNameView, true)
                helper.setGone(R.id.typefaceImageView, false)
            } else {
                if (!item.fontImageUrl.isNullOrEmpty()) {
                    helper.setGone(R.id.typefaceNameView, false)
                    helper.setGone(R.id.typefaceImageView, true)
                    helper.getView<ImageView>(R.id.typefaceImageView)
                        .loadImage(item.fontImageUrl)
                } else {
                    helper.setGone(R.id.typefaceNameView, true)
                    helper.setGone(R.id.typefaceImageView, false)
                }
            }
        }
        // While downloading, only the progress view is shown; the download button and the selected
        // mark are both hidden.
        if (item.isDownloading) {
            helper.setGone(R.id.progressView, true)
            helper.setGone(R.id.downloadView, false)
            helper.setGone(R.id.selectedView, false)
        } else {
            helper.setGone(R.id.progressView, false)
            if (item.fontId == -100) {
                helper.setGone(R.id.downloadView, false)
            } else {
                // The download button is shown only for fonts other than -100 that AppBizUtils
                // does not report as already downloaded.
                if (AppBizUtils.isFontDownloaded(item.fontName)) {
                    helper.setGone(R.id.downloadView, false)
                } else {
                    helper.setGone(R.id.downloadView, true)
                }
            }
            // A row gets the selected mark in two cases: the reader has no font path and this is
            // the -100 item, or the reader's font path equals the path AppBizUtils builds from
            // this font's name. For example, with an empty fontPath the first branch can mark only
            // the -100 row.
            if (mBookControlControl.fontPath.isNullOrEmpty() && item.fontId == -100) {
                helper.setGone(R.id.selectedView, true)
            } else if (mBookControlControl.fontPath == AppBizUtils.getFontPath(item.fontName)) {
                helper.setGone(R.id.selectedView, true)
            } else {
                helper.setGone(R.id.selectedView, false)
            }
        }
    }

    companion object {
        private fun createBookControl(): ReadBookControl {
            return ReadBookControl.getInstance()
        }
    }

}
