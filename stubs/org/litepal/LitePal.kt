// Stand-in for the unserved LitePal library (org.litepal.LitePal): one SQLite database file through SQLiteOpenHelper;
// a model's table (named after the class, lower-case) is created on demand from its declared Long/Int/String/Boolean
// fields, with `id` INTEGER PRIMARY KEY AUTOINCREMENT and lower-case column names. Values go in as parameters.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {

    private var helper: SQLiteOpenHelper? = null
    private val createdTables = HashSet<String>()

    @JvmStatic
    fun initialize(context: Context) {
        helper = object : SQLiteOpenHelper(context.applicationContext, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        createdTables.clear()
    }

    @JvmStatic
    fun order(column: String): FluentQuery = FluentQuery(column)

    @JvmStatic
    fun update(modelClass: Class<*>, values: ContentValues, id: Long): Int {
        val lowerCase = ContentValues()
        for (key in values.keySet()) {
            val value = values.get(key)
            when (value) {
                null -> lowerCase.putNull(key.lowercase())
                is Long -> lowerCase.put(key.lowercase(), value)
                is Int -> lowerCase.put(key.lowercase(), value)
                is Boolean -> lowerCase.put(key.lowercase(), value)
                else -> lowerCase.put(key.lowercase(), value.toString())
            }
        }
        return database(modelClass).update(tableName(modelClass), lowerCase, "id = ?", arrayOf(id.toString()))
    }

    @JvmStatic
    fun delete(modelClass: Class<*>, id: Long): Int =
        database(modelClass).delete(tableName(modelClass), "id = ?", arrayOf(id.toString()))

    internal fun tableName(modelClass: Class<*>): String = modelClass.simpleName.lowercase()

    /** The declared fields stored as columns (id included). */
    internal fun columnFields(modelClass: Class<*>): List<Field> =
        modelClass.declaredFields.filter {
            !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && sqlType(it.type) != null
        }.onEach { it.isAccessible = true }

    private fun sqlType(type: Class<*>): String? = when (type) {
        Long::class.javaPrimitiveType, Long::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        String::class.java -> "TEXT"
        else -> null
    }

    /** Opens the database and creates the model's table if it does not exist yet. */
    @Synchronized
    internal fun database(modelClass: Class<*>): SQLiteDatabase {
        val db = helper!!.writableDatabase
        val table = tableName(modelClass)
        if (createdTables.add(table)) {
            val columns = columnFields(modelClass).filter { it.name != "id" }
                .joinToString("") { ", " + it.name.lowercase() + " " + sqlType(it.type) }
            db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        }
        return db
    }
}
