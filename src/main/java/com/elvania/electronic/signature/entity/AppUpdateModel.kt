/*
 * Holds an app update record; text fields default to empty and isRenew to 1.
 */
package com.elvania.electronic.signature.entity

class AppUpdateModel {
    var appName: String = ""   //app名称
    var versionName: String = ""  //版本名称
    var renewContent: String = ""
    var isRenew: Int = 1
    var apkUrl: String = ""

}
