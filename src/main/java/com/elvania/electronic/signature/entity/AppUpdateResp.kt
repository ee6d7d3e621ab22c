/*
 * Wraps an update record with a code and message; obj starts as an empty record, not null.
 */
package com.elvania.electronic.signature.entity

class AppUpdateResp {
    var code: Int = 0
    var msg: String = ""
    var obj: AppUpdateModel = AppUpdateModel()
}
