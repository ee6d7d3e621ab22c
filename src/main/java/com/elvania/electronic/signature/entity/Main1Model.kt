/*
 * Holds an image, title and key for one entry; toString gives only the title.
 */
package com.elvania.electronic.signature.entity

class Main1Model(val img: Int, val title: String, val key: Int) {
    override fun toString(): String {
        return title
    }
}
