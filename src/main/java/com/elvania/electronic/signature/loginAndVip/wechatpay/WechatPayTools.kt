/*
 * STAND-IN for the WeChat pay client (unified order + WeChat SDK PayReq). Not rebuilt: no WeChat app or
 * server is asked. It answers UNPAID: error code -2 (user cancelled). Only a test's own call may set
 * testErrorCode (0 = paid).
 */
package com.elvania.electronic.signature.loginAndVip.wechatpay

import android.app.Activity
import android.os.Handler
import android.os.Looper

object WechatPayTools {

    /** The error code the stand-in answers; tests alone change it. */
    @JvmField
    var testErrorCode: Int = -2

    @JvmStatic
    fun wechatPayUnifyOrder(activity: Activity, appId: String, mchId: String, key: String,
                            model: WechatModel, callback: (errorCode: Int, result: String) -> Unit) {
        val code = testErrorCode
        val message = when (code) {
            0 -> "支付成功"
            -2 -> "支付取消"
            else -> "支付失败"
        }
        Handler(Looper.getMainLooper()).post {
            callback(code, message)
        }
    }
}
