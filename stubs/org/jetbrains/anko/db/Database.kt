// Small working replacement for Anko SQLite (org.jetbrains.anko.db, not served here), as
// model/database uses it: a managed helper with use {}, createTable/dropTable with column types
// and modifiers, and select().where().orderBy().limit() parsed to maps. where() binds its {name}
// placeholders as query arguments.
package org.jetbrains.anko.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null,
                                       version: Int = 1) : SQLiteOpenHelper(ctx, name, factory, version) {
    private var counter = 0
    private var db: SQLiteDatabase? = null

    /** Runs f on the open database; nested uses share it, the last one to finish closes it. */
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        if (++counter == 1 || db == null) {
            db = writableDatabase
        }
        return db!!
    }

    @Synchronized
    private fun closeDatabase() {
        if (--counter == 0) {
            db?.close()
            db = null
        }
    }
}

class SqlTypeModifier(val modifier: String)

class SqlType(val name: String, val modifiers: String? = null) {
    override fun toString(): String = if (modifiers == null) name else "$name $modifiers"
}

val TEXT = SqlType("TEXT")
val INTEGER = SqlType("INTEGER")

val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")
val UNIQUE = SqlTypeModifier("UNIQUE")

operator fun SqlType.plus(m: SqlTypeModifier): SqlType =
        SqlType(name, if (modifiers == null) m.modifier else "$modifiers ${m.modifier}")

private fun String.quoted() = "`" + replace("`", "``") + "`"

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL(columns.joinToString(", ", "CREATE TABLE $ifNot${tableName.quoted()}(", ");") { it.first.quoted() + " " + it.second })
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    val ifEx = if (ifExists) "IF EXISTS " else ""
    execSQL("DROP TABLE $ifEx${tableName.quoted()};")
}

enum class SqlOrderDirection { ASC, DESC }

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private val orderBy = ArrayList<String>()
    private var limit: String? = null

    /** {name} placeholders in where become ? and their values are bound in order. */
    fun where(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val values = args.toMap()
        val bound = ArrayList<String>()
        // Anko writes these values into the SQL text and quotes strings; this stub binds each
        // value's toString() as a query argument.
        selection = Regex("\\{([^{}]+)}").replace(select) { m ->
            val key = m.groupValues[1]
            if (!values.containsKey(key)) throw IllegalStateException("Can't find a value for key $key")
            bound.add(values.getValue(key).toString())
            "?"
        }
        selectionArgs = bound.toTypedArray()
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        // Anko adds the order expression as written; this stub quotes it as a single column name,
        // so an expression is not accepted.
        orderBy.add(value.quoted() + " " + direction.name)
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    fun <T : Any> parseList(parser: (Map<String, Any?>) -> T): List<T> = exec {
        val list = ArrayList<T>(count)
        while (moveToNext()) list.add(parser(readRow()))
        list
    }

    /** null for no row; more than one row is an error. */
    fun <T : Any> parseOpt(parser: (Map<String, Any?>) -> T): T? = exec {
        // Anko throws SQLiteException for more than one row; this stub throws
        // IllegalStateException.
        if (count > 1) throw IllegalStateException("parseOpt: more than one row ($count)")
        if (moveToFirst()) parser(readRow()) else null
    }

    private fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(false, tableName, null, selection, selectionArgs, null, null,
                if (orderBy.isEmpty()) null else orderBy.joinToString(", "), limit)
        return cursor.use { it.f() }
    }
}

/** One row as column name to value: INTEGER as Long, FLOAT as Double, TEXT as String, BLOB as ByteArray. */
private fun Cursor.readRow(): Map<String, Any?> {
    val row = HashMap<String, Any?>()
    for (i in 0 until columnCount) {
        row[getColumnName(i)] = when (getType(i)) {
            Cursor.FIELD_TYPE_INTEGER -> getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
            Cursor.FIELD_TYPE_STRING -> getString(i)
            Cursor.FIELD_TYPE_BLOB -> getBlob(i)
            else -> null
        }
    }
    return row
}
