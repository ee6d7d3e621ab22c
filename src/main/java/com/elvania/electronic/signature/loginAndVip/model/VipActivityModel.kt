/*
 * Reply to the activity config request: status, message, config and coupons.
 */
package com.elvania.electronic.signature.loginAndVip.model

class VipActivityModel {

    var code = 0
    var msg = ""
    var obj: ActivityConfigModel? = null
    val couponList: List<CouponModel>? = null
}
