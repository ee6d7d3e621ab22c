package com.elvania.electronic.signature.loginAndVip.model

/**
 * Server answer that carries a user (api/updateVip, api/userIsVip, api/updatePswOnNew).
 */
class ApiModel {
    var code: Int = 0
    var msg: String = ""
    var obj: User = User()
}
