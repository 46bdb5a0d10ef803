/*
 * Fills each vip_task_rule_item row by setting its rule string on ruleItemView.
 */
package com.tormelin.ereader.pay

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader3.tww.R

class VipTaskRulesAdapter : BaseQuickAdapter<String?, BaseViewHolder>(R.layout.vip_task_rule_item) {
    override fun convert(holder: BaseViewHolder, item: String?) {
        holder.setText(R.id.ruleItemView, item)
    }
}
