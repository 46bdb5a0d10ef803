package com.tormelin.component.customservice.view

import java.util.HashSet

internal class SaveQuickHelpTipLambda(private val viewModel: ChatViewModel, private val tipKey: String) {
    suspend operator fun invoke() {
        // copy the stored set; mutating the returned instance would not be persisted
        val set = HashSet(viewModel.prefs.value.getStringSet("quickHelpTipList", HashSet()) ?: HashSet<String>())
        // The set keeps each tip key once, so saving the same key twice changes nothing.
        set.add(tipKey)
        // commit writes synchronously, which is acceptable here because this runs inside a suspend
        // call.
        viewModel.prefs.value.edit().putStringSet("quickHelpTipList", set).commit()
    }
}
