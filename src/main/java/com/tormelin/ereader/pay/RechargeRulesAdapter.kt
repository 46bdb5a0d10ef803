/*
 * Binds recharge rule titles and content to list rows, turning literal backslash escapes in the
 * content into real line breaks.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.RechargeRule
import com.tormelin.ereader3.tww.R

class RechargeRulesAdapter : BaseQuickAdapter<RechargeRule, BaseViewHolder>(R.layout.recharge_rule_list_item) {
    private fun formatContent(content: String?): String {
        // The CRLF escape is replaced first; otherwise the backslash-n step would leave a literal
        // backslash-r before the newline. A null content throws here, and convert's catch logs it.
        return content!!.replace("\\r\\n", "\r\n").replace("\\n", "\n")
    }

    override fun convert(helper: BaseViewHolder, item: RechargeRule) {
        try {
            helper.setText(R.id.titleView, item.title)
            helper.setText(R.id.contentView, formatContent(item.content))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
