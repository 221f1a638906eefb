// Stand-in for androidx.room.util (performSuspending, getColumnIndexOrThrow, appendPlaceholders,
// getTotalChangedRows, dropFtsSyncTriggers, TableInfo with read()), written from the project's callers (the
// generated *_Impl classes). TableInfo.read reads the live schema with SQLite's PRAGMAs.
package androidx.room.util

import androidx.room.RoomDatabase
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** Runs [block] on the database's connection; writes (and [inTransaction]) run in a transaction. */
suspend fun <R> performSuspending(
    db: RoomDatabase,
    isReadOnly: Boolean,
    inTransaction: Boolean,
    block: (SQLiteConnection) -> R,
): R = if (inTransaction || !isReadOnly) db.transaction { block(it) } else db.withConnection { block(it) }

/**
 * Exact match only; Room also accepts the name in backticks.
 */
fun getColumnIndexOrThrow(stmt: SQLiteStatement, name: String): Int =
    (0 until stmt.getColumnCount()).firstOrNull { stmt.getColumnName(it) == name }
        ?: throw IllegalArgumentException("column '$name' does not exist")

fun appendPlaceholders(builder: StringBuilder, count: Int) {
    repeat(count) { builder.append(if (it == 0) "?" else ",?") }
}

fun getTotalChangedRows(connection: SQLiteConnection): Int =
    connection.prepare("SELECT changes()").use { it.step(); it.getLong(0).toInt() }

private fun <T> SQLiteConnection.rows(sql: String, read: (SQLiteStatement) -> T): List<T> =
    prepare(sql).use { stmt -> buildList { while (stmt.step()) add(read(stmt)) } }

fun dropFtsSyncTriggers(connection: SQLiteConnection) {
    connection.rows("SELECT name FROM sqlite_master WHERE type = 'trigger'") { it.getText(0) }
        .filter { it.startsWith("room_fts_content_sync_") }
        .forEach { connection.execSQL("DROP TRIGGER IF EXISTS `$it`") }
}

data class TableInfo(
    val name: String,
    val columns: Map<String, Column>,
    val foreignKeys: Set<ForeignKey>,
    val indices: Set<Index>,
) {
    /** Equality covers name, type, nullability, key position and default; not where it was read from. */
    data class Column(
        val name: String,
        val type: String,
        val notNull: Boolean,
        val primaryKeyPosition: Int,
        val defaultValue: String?,
    ) {
        /**
         * createdFrom is dropped; columns then compare by exact upper-cased type, where Room
         * compares type affinity.
         */
        constructor(name: String, type: String, notNull: Boolean, primaryKeyPosition: Int, defaultValue: String?, createdFrom: Int) :
            this(name, type.uppercase(), notNull, primaryKeyPosition, defaultValue)
    }

    data class ForeignKey(
        val referenceTable: String,
        val onDelete: String,
        val onUpdate: String,
        val columnNames: List<String>,
        val referenceColumnNames: List<String>,
    )

    data class Index(val name: String, val unique: Boolean, val columns: List<String>, val orders: List<String>)

    companion object {
        const val CREATED_FROM_ENTITY = 1

        /** Reads [tableName]'s columns, foreign keys and CREATE INDEX indices from the database. */
        fun read(connection: SQLiteConnection, tableName: String): TableInfo {
            val columns = connection.rows("PRAGMA table_info(`$tableName`)") {
                Column(it.getText(1), it.getText(2).uppercase(), it.getLong(3) != 0L, it.getLong(5).toInt(),
                    if (it.isNull(4)) null else it.getText(4))
            }.associateBy { it.name }
            // Columns: id, seq, table, from, to, on_update, on_delete; one row per column of each key.
            val foreignKeys = connection.rows("PRAGMA foreign_key_list(`$tableName`)") {
                listOf(it.getLong(0).toString(), it.getText(2), it.getText(3), it.getText(4), it.getText(5), it.getText(6))
            }.groupBy { it[0] }.values.map { key ->
                ForeignKey(key[0][1], key[0][5], key[0][4], key.map { it[2] }, key.map { it[3] })
            }.toSet()
            // Columns: seq, name, unique, origin; origin 'c' = created by CREATE INDEX.
            val indices = connection.rows("PRAGMA index_list(`$tableName`)") {
                Triple(it.getText(1), it.getLong(2) != 0L, it.getText(3))
            }.filter { it.third == "c" }.map { (name, unique) ->
                // Columns: seqno, cid, name, desc, coll, key; key = 1 for the indexed columns.
                val keyColumns = connection.rows("PRAGMA index_xinfo(`$name`)") {
                    Triple(it.getLong(5) != 0L, if (it.isNull(2)) "" else it.getText(2), if (it.getLong(3) != 0L) "DESC" else "ASC")
                }.filter { it.first }
                Index(name, unique, keyColumns.map { it.second }, keyColumns.map { it.third })
            }.toSet()
            return TableInfo(tableName, columns, foreignKeys, indices)
        }
    }
}
