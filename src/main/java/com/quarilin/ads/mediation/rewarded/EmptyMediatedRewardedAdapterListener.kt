/*
 * Rewarded adapter listener whose onRewarded override ignores the reward, which may be null.
 */
package com.quarilin.ads.mediation.rewarded

internal class EmptyMediatedRewardedAdapterListener : MediatedRewardedAdapterListener {

    override fun onRewarded(rewardItem: MediatedReward?) = Unit
}
