package com.elvania.electronic.signature.ad

/** Stand-in for the ad SDK's switch: one flag, turned off after a VIP purchase. */
object AdConfig {
    var adEnabled = true

    val adHidden: Boolean
        get() = !adEnabled
}
