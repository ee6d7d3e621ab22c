/*
 * STAND-IN for the Alipay SDK pay call (PayTask.payV2). Not rebuilt: no Alipay app or server is asked.
 * It answers UNPAID: resultStatus "6001" (cancelled). Only a test's own call may set testResultStatus
 * (e.g. "9000" = paid).
 */
package com.elvania.electronic.signature.support.alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper

object AlipayHelper {

    /** The resultStatus the stand-in answers; tests alone change it. */
    @JvmField
    var testResultStatus: String = "6001"

    class AlipayPayBuilder(activity: Activity) {
        private var orderInfo: String = ""
        private var payCallback: ((String, String, String) -> Unit)? = null

        fun setOrderInfo(orderInfo: String): AlipayPayBuilder {
            this.orderInfo = orderInfo
            return this
        }

        fun setPayCallback(callback: (resultStatus: String, memo: String, result: String) -> Unit): AlipayPayBuilder {
            payCallback = callback
            return this
        }

        /** The real helper shows a progress dialog while paying; the stand-in shows nothing. */
        fun setShowLoading(showLoading: Boolean): AlipayPayBuilder {
            return this
        }

        /** Answers on the UI thread, like the real helper after PayTask returns. */
        fun pay() {
            val status = testResultStatus
            val memo = if (status == "9000") "支付成功" else "用户中途取消"
            Handler(Looper.getMainLooper()).post {
                payCallback?.invoke(status, memo, "")
            }
        }
    }
}
