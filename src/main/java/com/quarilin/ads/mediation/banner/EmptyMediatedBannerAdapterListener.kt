/*
 * Banner adapter listener whose only override, onAdFailedToLoad, discards the error and does
 * nothing.
 */
package com.quarilin.ads.mediation.banner

import com.quarilin.ads.mediation.base.MediatedAdRequestError

internal class EmptyMediatedBannerAdapterListener : MediatedBannerAdapter.MediatedBannerAdapterListener {

    override fun onAdFailedToLoad(error: MediatedAdRequestError) = Unit
}
