/*
 * Binds each BookListBook into a ranked list row. It loads the cover, fills the name, description,
 * author and category, and shows a rank number taken from the row's adapter position. The first
 * three rows use the app's primary color and the rest use a fixed gray.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.imageloader.loadImage
import com.tormelin.ereader.model.BookListBook

class BookstoreRankAdapter :
    BaseQuickAdapter<BookListBook, BaseViewHolder>(R.layout.bookstore_rank_book_item) {

    override fun convert(helper: BaseViewHolder, item: BookListBook) {
        val bookCoverView = helper.getView<ImageView>(R.id.bookCoverView)
        bookCoverView.loadImage(item.coverUrl, R.drawable.default_book_cover_icon)

        // adapterPosition starts at 0, so the first row shows "1 " with a trailing space.
        // Positions 0, 1 and 2 (ranks 1 to 3) get the primary color. Position 3 (rank 4) onward
        // gets gray.
        helper.setText(R.id.bookRankIndexView, "${helper.adapterPosition + 1} ")
            .setTextColor(
                R.id.bookRankIndexView,
                if (helper.adapterPosition < 3) {
                    // Resolves the color through the application context rather than the row's
                    // view context.
                    ContextCompat.getColor(
                        CDApplication.appContext,
                        R.color.main_primary_color
                    )
                } else {
                    Color.parseColor("#b3b3b3")
                }
            )
            .setText(R.id.bookNameView, item.name)
            .setText(R.id.bookDescriptionView, item.description)
            .setText(R.id.bookAuthorView, item.author)
            .setText(R.id.bookCategoryView, item.category)
    }
}
