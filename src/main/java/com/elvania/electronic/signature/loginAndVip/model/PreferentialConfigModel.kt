/*
 * Server reply carrying a status code, message and coupon list.
 */
package com.elvania.electronic.signature.loginAndVip.model

class PreferentialConfigModel {

    var code = 0
    var msg = ""
    var obj: ArrayList<CouponModel> = arrayListOf()

}
