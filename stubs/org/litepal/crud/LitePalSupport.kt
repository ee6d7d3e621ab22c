// Stand-in for the unserved LitePal library (org.litepal.crud.LitePalSupport): base class of the stored models;
// save() inserts the object's fields as a new row and sets its `id` field to the new row id.
package org.litepal.crud

import android.content.ContentValues
import org.litepal.LitePal

open class LitePalSupport {

    fun save(): Boolean {
        val values = ContentValues()
        var idField: java.lang.reflect.Field? = null
        for (field in LitePal.columnFields(javaClass)) {
            if (field.name == "id") {
                idField = field
                continue
            }
            when (val value = field.get(this)) {
                null -> values.putNull(field.name.lowercase())
                is Long -> values.put(field.name.lowercase(), value)
                is Int -> values.put(field.name.lowercase(), value)
                is Boolean -> values.put(field.name.lowercase(), value)
                else -> values.put(field.name.lowercase(), value.toString())
            }
        }
        val rowId = LitePal.database(javaClass).insert(LitePal.tableName(javaClass), null, values)
        if (rowId == -1L) {
            return false
        }
        if (idField != null) {
            if (idField.type == Int::class.javaPrimitiveType || idField.type == Int::class.javaObjectType) {
                idField.set(this, rowId.toInt())
            } else {
                idField.set(this, rowId)
            }
        }
        return true
    }
}
