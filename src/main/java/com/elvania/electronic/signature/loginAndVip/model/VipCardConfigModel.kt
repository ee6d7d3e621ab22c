/*
 * Server reply wrapping a status code, message and card config object.
 */
package com.elvania.electronic.signature.loginAndVip.model

class VipCardConfigModel {

    var code = 0
    var msg = ""
    var obj = VipCardConfigObjModel()

}
