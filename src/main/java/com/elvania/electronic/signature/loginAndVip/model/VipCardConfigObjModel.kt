/*
 * Card config payload that holds only an optional image URL.
 */
package com.elvania.electronic.signature.loginAndVip.model

class VipCardConfigObjModel {

    /**
     * 图片url
     */
    var imageUrl: String? = null
}
