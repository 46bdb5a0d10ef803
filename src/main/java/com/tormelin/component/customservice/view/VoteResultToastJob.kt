/*
 * Shows a toast confirming a submitted vote, using the up-vote or down-vote hint string according
 * to the upvote flag.
 */
package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.util.CustomServiceUtils

class VoteResultToastJob(
    private val upvote: Boolean
) {

    fun run() {
        if (upvote) {
            CustomServiceUtils
                .showToast(R.string.cdc_cs_vote_up_result_hint)
        } else {
            CustomServiceUtils
                .showToast(R.string.cdc_cs_vote_down_result_hint)
        }
    }

}
