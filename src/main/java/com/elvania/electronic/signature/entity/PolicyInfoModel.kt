/*
 * Wraps a policy page record with a code and message; toString prints all three, including the
 * nested record.
 */
package com.elvania.electronic.signature.entity

class PolicyInfoModel {
    var code: Int = 0
    var msg: String = ""
    var obj: PolicyInfoObjModel = PolicyInfoObjModel()

    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }


}
