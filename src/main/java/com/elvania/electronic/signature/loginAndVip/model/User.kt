package com.elvania.electronic.signature.loginAndVip.model

/**
 * The signed-in account as the server sends it and as UserManager stores it (Gson, field names = JSON names).
 * isVip is 1 for a member, 0 otherwise; vipType "0" 永久, "1" 年度, "2" 月度.
 */
class User {
    var username: String = ""
    var password: String = ""
    var nickName: String? = null
    var loginType: String? = null
    var vipType: String = ""
    var vipDay: String? = null
    var isVip: Int = 0
    var orderNo: String? = null
    var openVipFaild: Boolean = false
}
