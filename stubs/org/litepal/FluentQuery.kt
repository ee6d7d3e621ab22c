// Stand-in for the unserved LitePal library (org.litepal.FluentQuery): `LitePal.order("col desc").find(Model::class.java)`
// reads every row of the model's table into new model objects.
package org.litepal

import android.database.Cursor

class FluentQuery internal constructor(private val orderBy: String) {

    fun <T> find(modelClass: Class<T>): MutableList<T> {
        // Only Long, Int, Boolean and String fields are filled in this stub, while LitePal also
        // maps types such as float, double and Date.
        val fields = LitePal.columnFields(modelClass)
        val result = ArrayList<T>()
        LitePal.database(modelClass).query(LitePal.tableName(modelClass), null, null, null, null, null, orderBy)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val model = modelClass.getDeclaredConstructor().newInstance()
                    for (field in fields) {
                        val index = cursor.getColumnIndex(field.name.lowercase())
                        if (index < 0 || cursor.isNull(index)) {
                            continue
                        }
                        field.set(model, read(cursor, index, field.type))
                    }
                    result.add(model)
                }
            }
        return result
    }

    private fun read(cursor: Cursor, index: Int, type: Class<*>): Any = when (type) {
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
        else -> cursor.getString(index)
    }
}
