/*
 * Shows rule entries as a title and a body, turning newlines that arrive escaped as backslash
 * sequences back into real line breaks.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.DailyCoinsBundleRule

class DailyCoinsBundleRulesAdapter : BaseQuickAdapter<DailyCoinsBundleRule, BaseViewHolder>(R.layout.daily_coins_bundle_rule_list_item) {

    /**
     * 文本中的换行符被转义了，需要改回原来的样子
     */
    private fun replaceEscapedNewlines(sourceText: String): String {
        // The \r\n pair is replaced first. For a\r\nb that yields a, CRLF, b, whereas replacing \n
        // first would leave a literal backslash-r before the newline.
        return sourceText
            .replace("\\r\\n", "\r\n")
            .replace("\\n", "\n")
    }

    override fun convert(helper: BaseViewHolder, item: DailyCoinsBundleRule) {
        // A binding failure is only printed, and the row keeps whatever text it already had.
        try {
            helper.setText(R.id.titleView, item.title)
            helper.setText(R.id.contentView, replaceEscapedNewlines(item.content))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
