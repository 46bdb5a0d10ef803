/*
 * Binds each bundle rule to a row, showing its title and its content with escaped line breaks made
 * real.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.model.DailyCoinsBundleRule

class DailyCoinsBundleBRulesAdapter :
    BaseQuickAdapter<DailyCoinsBundleRule, BaseViewHolder>(
        R.layout.daily_coins_bundle_b_rule_list_item,
    ) {

    /**
     * "\\r\\n" is replaced first; replacing "\\n" first would leave a literal "\r" before each new
     * break.
     */
    private fun unescapeNewlines(sourceText: String): String {
        return sourceText
            .replace("\\r\\n", "\r\n")
            .replace("\\n", "\n")
    }

    override fun convert(
        helper: BaseViewHolder,
        item: DailyCoinsBundleRule,
    ) {
        // Any exception is only printed, leaving the row with whatever was set before the failure.
        try{
            helper.setText(R.id.titleView, item.title)
            helper.setText(R.id.contentView, unescapeNewlines(item.content))
        }catch (e: Exception){
            e.printStackTrace()
        }

    }
}
