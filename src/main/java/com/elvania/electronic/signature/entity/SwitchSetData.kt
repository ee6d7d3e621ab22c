/*
 * Holds switch settings: a pay referer, which pay methods to show, a wxPayMethod value and whether
 * VIP is needed.
 */
package com.elvania.electronic.signature.entity

class SwitchSetData {
    /**
     * These are the codes for payMethod; the default of 1 shows both pay options.
     */
    companion object {
        const val PAY_METHOD_BOTH = 1
        const val PAY_METHOD_WECHAT = 2
        const val PAY_METHOD_ALIPAY = 3
    }
    var payReferer: String = ""
    //1：支付宝和微信都显示， 2：显示微信， 3：显示支付宝
    var payMethod: Int = PAY_METHOD_BOTH
    var wxPayMethod: Int = 1
    //true：需要vip，false：不要vip
    var if_need_vip: Boolean = false
}
