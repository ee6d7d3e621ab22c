/*
 * Holds a list of SignModel entries under zhenbi, which starts empty.
 */
package com.elvania.electronic.signature.entity

class SignResp {
    var zhenbi: ArrayList<SignModel> = arrayListOf()
}
