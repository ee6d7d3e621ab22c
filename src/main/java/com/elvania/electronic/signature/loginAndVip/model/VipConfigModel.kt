package com.elvania.electronic.signature.loginAndVip.model

/**
 * Server answer with the VIP plans (also read as a plain code answer by VipFeedbackActivity).
 */
class VipConfigModel {
    var code: Int = 0
    var obj: List<VipGoodsModel> = ArrayList()
}
