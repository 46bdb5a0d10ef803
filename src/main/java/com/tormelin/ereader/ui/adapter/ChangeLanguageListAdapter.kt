/*
 * Lists languages and marks as selected the row whose langId equals currentLangId. The initial id
 * is read from CDLanguageBizManager when the adapter is created. Assigning a new id rebinds every
 * row, so the old row clears and the new one is marked.
 */
package com.tormelin.ereader.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem

class ChangeLanguageListAdapter :
    BaseQuickAdapter<LangListItem, BaseViewHolder>(R.layout.change_language_list_item) {

    var currentLangId: Int = CDLanguageBizManager.currentLangId
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: LangListItem) {
        helper.itemView.isSelected = currentLangId == item.langId
        helper.setText(R.id.nameView, item.langName)
    }
}
