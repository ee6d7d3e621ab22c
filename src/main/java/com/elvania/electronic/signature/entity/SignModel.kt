/*
 * Holds one list of strings under info, which starts empty.
 */
package com.elvania.electronic.signature.entity

class SignModel {
    var info: ArrayList<String> = arrayListOf()
}
