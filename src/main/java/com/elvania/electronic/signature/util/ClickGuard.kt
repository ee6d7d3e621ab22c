package com.elvania.electronic.signature.util

import android.os.SystemClock

object ClickGuard {
    private var lastClickTime: Long? = null

    /** True when called again within 500 ms of the previous call. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        lastClickTime = now
        return last != null && now - last < 500
    }
}
