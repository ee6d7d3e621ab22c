/*
 * Holds a policy page id and URL; toString shows only the URL.
 */
package com.elvania.electronic.signature.entity

class PolicyInfoObjModel {
    var id: Int = 0
    var pageUrl: String = ""

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
