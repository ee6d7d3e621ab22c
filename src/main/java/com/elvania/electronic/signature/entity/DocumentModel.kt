package com.elvania.electronic.signature.entity

import org.litepal.crud.LitePalSupport
import java.io.Serializable

/**
 * A document (an image file) on the documents tab; one row of the LitePal table.
 */
class DocumentModel : LitePalSupport(), Serializable {
    var id: Long = 0
    var path: String = ""
    var title: String? = null
    var notifyTime: Long = 0
}
