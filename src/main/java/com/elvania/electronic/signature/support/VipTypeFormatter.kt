package com.elvania.electronic.signature.support

/**
 * VIP type codes of User.vipType and their names: "0" 永久会员, "1" 年度会员, "2" 月度会员.
 */
object VipTypeFormatter {
    @JvmStatic
    fun format(code: String?): String {
        return when (code) {
            "0" -> "永久会员"
            "1" -> "年度会员"
            "2" -> "月度会员"
            else -> "会员"
        }
    }

    @JvmStatic
    fun toVipTypeCode(name: String): String {
        return when (name) {
            "永久会员" -> "0"
            "年度会员" -> "1"
            "月度会员" -> "2"
            else -> ""
        }
    }
}
