package com.elvania.electronic.signature.ad

/** Stand-in for the ad SDK helper: there is no personalised-ads setting, so no notice. */
object AdSdkHelper {
    fun opNoticeState(): Boolean = false
}
