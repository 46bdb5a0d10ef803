/*
 * Shows each rule string as one row by putting the text into the rule layout's single text view.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R

class VipTaskRulesAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.vip_task_rule_item) {
    public override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.ruleItemView, item)
    }
}
