package com.elvania.electronic.signature.ad

import android.content.Intent
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.loginAndVip.ui.VipPayActivity
import com.elvania.electronic.signature.util.FuncSwitchUtils

/**
 * Stand-in for the ad SDK's ad pages: no ad is ever shown. showAd keeps the use gate: an allowed
 * function goes straight to onAdClosed(), a closed one opens the VIP pay page.
 */
abstract class AdActivity : BaseActivity() {
    fun showAd(funName: String) {
        if (FuncSwitchUtils.canUseFunc(funName)) {
            onAdClosed()
        } else {
            startActivity(Intent(this, VipPayActivity::class.java))
        }
    }

    open fun onAdClosed() {}

    open fun isAdEnabled(): Boolean = true
}
