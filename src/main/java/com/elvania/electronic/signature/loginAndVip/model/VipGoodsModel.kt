package com.elvania.electronic.signature.loginAndVip.model

import java.io.Serializable

/**
 * One VIP plan from api/queryVipPriceByKey. Prices are yuan as text; zPrice is the retention (discount) price.
 * isSelect == 1 marks the plan the server wants preselected.
 */
class VipGoodsModel : Serializable {
    var productName: String? = null
    var productPrice: String? = null
    var productOriginalPrice: String? = null
    var zPrice: String? = null
    var accName: String? = null
    var zPaperWork: String? = null
    var isSelect: Int = 0
}
