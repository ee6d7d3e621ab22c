/*
 * Wraps switch settings with a code and message; data starts as defaults.
 */
package com.elvania.electronic.signature.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()
}
