package com.elvania.electronic.signature.loginAndVip.wechatpay

/**
 * One WeChat unified order: order number, amount in fen, description, app package and notify URL.
 * Part of the billing stand-in (see WechatPayTools).
 */
class WechatModel(
    val outTradeNo: String,
    val totalFee: String,
    val body: String,
    val packageName: String?,
    val notifyUrl: String
)
