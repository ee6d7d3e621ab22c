package com.elvania.electronic.signature.ad

import com.elvania.electronic.signature.base.BaseFragment

/** Stand-in for the ad SDK's fragment ads: no ad is ever shown; the ad step ends at once in onAdClosed(). */
abstract class AdFragment : BaseFragment() {
    fun showAd() {
        onAdClosed()
    }

    open fun onAdClosed() {}
}
