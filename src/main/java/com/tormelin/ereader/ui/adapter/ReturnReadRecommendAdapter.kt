/*
 * Binds one recommended book per row of a list shown when returning to reading, and gives each row
 * a day or night look. ReadBookControl's night flag is read once per bind and then picks the
 * background, text colours, cover alpha, fallback cover, description icon and corner badge image.
 * Tags are built as child views inside a FlexboxLayout, and the description gets a leading inline
 * icon through an ImageSpan. Every step runs inside one try block, so an exception stops binding
 * for that row without reaching the caller.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.model.ReturnReadRecommendBook
import com.tormelin.ereader.readerengine.ReadBookControl
import com.google.android.flexbox.FlexboxLayout

class ReturnReadRecommendAdapter :BaseQuickAdapter<ReturnReadRecommendBook, BaseViewHolder>(R.layout.return_read_recommend_book_item) {
    override fun convert(helper: BaseViewHolder, item: ReturnReadRecommendBook) {
        try {
            // The flag is read on every bind, so a change of reading mode only shows on rows that
            // are bound again.
            var isNight = ReadBookControl.getInstance().isNightMode
            //night
            if(isNight){
                helper.setBackgroundRes(R.id.rootView,R.drawable.return_read_recommend_book_list_item_bg_night)
                helper.setTextColor(R.id.bookNameView,android.graphics.Color.parseColor("#deffffff"))
                helper.setTextColor(R.id.bookDescView,android.graphics.Color.parseColor("#61ffffff"))
            }else{
                helper.setBackgroundRes(R.id.rootView,R.drawable.return_read_recommend_book_list_item_bg)
                helper.setTextColor(R.id.bookNameView,android.graphics.Color.parseColor("#333333"))
                helper.setTextColor(R.id.bookDescView,android.graphics.Color.parseColor("#666666"))
            }

            //bookCover
            val bookCoverGroupView = helper.getView<View>(R.id.bookCoverGroupView)
            // The alpha is set on the whole cover group, which dims the cover and anything drawn
            // over it together in night mode.
            val bookCoverDefIcon = if(isNight) {
                bookCoverGroupView.setAlpha(0.5f)
                R.drawable.default_book_cover_night_icon
            }else{
                bookCoverGroupView.setAlpha(1f)
                R.drawable.default_book_cover_icon
            }
            // The fallback drawable follows the night flag, so a missing or failing cover still
            // matches the current theme.
            helper.getView<ImageView>(R.id.bookCoverView).loadImage(
                item.bookCoverUrl,
                bookCoverDefIcon,
                dontAnimate = true
            )

            //tagList
            val tagListView = helper.getView<FlexboxLayout>(R.id.tagListView)
            if(!item.tagList.isNullOrEmpty()){
                // Rows are recycled, so the old item's tag views are cleared first; without this,
                // tags from earlier items would pile up.
                tagListView.removeAllViews()
                for (recommendBookTag in item.tagList!!){
                    // Inflating with the FlexboxLayout as parent but attachToRoot false gives the
                    // child the right layout params, and addView then attaches it.
                    val tagItemContainerView = LayoutInflater.from(mContext).inflate(R.layout.return_read_recommend_book_list_item_tag_item, tagListView, false)
                    tagItemContainerView.findViewById<TextView>(R.id.nameView).text = recommendBookTag.name
                    val tagIconView = tagItemContainerView.findViewById<ImageView>(R.id.iconView)
                    // A null or blank icon URL hides the icon with GONE, so the tag text takes no
                    // empty space beside it.
                    if(!recommendBookTag.iconUrl.isNullOrBlank()){
                        tagIconView.visibility = View.VISIBLE
                        tagIconView.loadImage(
                            recommendBookTag.iconUrl,
                            dontAnimate = true
                        )
                    }else{
                        tagIconView.visibility = View.GONE
                    }
                    tagListView.addView(tagItemContainerView)
                }
                tagListView.visibility = View.VISIBLE
            }
            else
            {
                // Clearing here as well keeps a recycled row from showing tags left over from its
                // previous item.
                tagListView.removeAllViews()
                tagListView.visibility = View.GONE
            }

            //bookName
            helper.setText(R.id.bookNameView, item.bookName)

            //bookDesc
            try {
                // The two leading spaces give room for the icon: the first character is covered by
                // the ImageSpan, and the second separates the icon from the text.
                val bookDescSpanStr = SpannableString("  ${item.bookDesc}")
                val bookDescIconDrawable:Drawable = if(isNight) {
                    mContext.resources.getDrawable(R.drawable.return_read_recommend_book_item_desc_icon_night)
                } else {
                    mContext.resources.getDrawable(R.drawable.return_read_recommend_book_item_desc_icon)
                }
                // A Drawable starts with empty bounds, and ImageSpan draws it at those bounds, so
                // without this the icon would have no size.
                bookDescIconDrawable?.setBounds(0, 0, 14.dp, 14.dp)
                val bookDescIconImageSpan = ImageSpan(bookDescIconDrawable, ImageSpan.ALIGN_CENTER)
                bookDescSpanStr.setSpan(
                    bookDescIconImageSpan,
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                helper.setText(R.id.bookDescView, bookDescSpanStr)
            }catch (e2:Exception){
                // If building the span fails, the description is still shown as plain text without
                // the icon.
                helper.setText(R.id.bookDescView, item.bookDesc)
            }

            //isHot
            if(item.isHot == true){
                // The boolean follows isHot, so hot and other items get opposite visibility of the
                // corner badge; the badge image is only set when it is shown.
                helper.setGone(R.id.cornerView,true)
                if(isNight){
                    helper.setImageResource(R.id.cornerView, R.drawable.return_read_recommend_book_list_item_corner_night)
                }else{
                    helper.setImageResource(R.id.cornerView, R.drawable.return_read_recommend_book_list_item_corner)
                }
            }else{
                helper.setGone(R.id.cornerView,false)
            }

        }catch (e:Exception){

        }
    }


}
