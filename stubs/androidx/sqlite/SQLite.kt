// Stand-in for androidx.sqlite (SQLiteConnection, SQLiteStatement, execSQL), written from the
// project's callers (the generated *_Impl classes): a connection and its statements over sqlite-jdbc.
// Column indexes are 0-based and bind indexes 1-based, as the callers use them.
package androidx.sqlite

import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.Types

interface SQLiteConnection {
    fun prepare(sql: String): SQLiteStatement
}

interface SQLiteStatement : AutoCloseable {
    fun bindLong(index: Int, value: Long)
    fun bindText(index: Int, value: String)
    fun bindDouble(index: Int, value: Double)
    fun bindNull(index: Int)

    /** Runs the statement on the first call; returns true while a result row is available. */
    fun step(): Boolean
    fun getLong(index: Int): Long
    fun getText(index: Int): String
    fun getDouble(index: Int): Double
    fun isNull(index: Int): Boolean
    fun getColumnCount(): Int
    fun getColumnName(index: Int): String
}

fun SQLiteConnection.execSQL(sql: String) {
    prepare(sql).use { it.step() }
}

/** A SQLiteConnection over one JDBC connection (autocommit; transactions are run with BEGIN/COMMIT). */
class JdbcSQLiteConnection(private val jdbc: Connection) : SQLiteConnection {
    override fun prepare(sql: String): SQLiteStatement = JdbcStatement(jdbc.prepareStatement(sql))
}

private class JdbcStatement(private val ps: PreparedStatement) : SQLiteStatement {
    private var executed = false
    private var rows: ResultSet? = null

    override fun bindLong(index: Int, value: Long) = ps.setLong(index, value)
    override fun bindText(index: Int, value: String) = ps.setString(index, value)
    override fun bindDouble(index: Int, value: Double) = ps.setDouble(index, value)
    override fun bindNull(index: Int) = ps.setNull(index, Types.NULL)

    override fun step(): Boolean {
        if (!executed) {
            executed = true
            if (ps.execute()) rows = ps.resultSet
        }
        return rows?.next() ?: false
    }

    private fun row(): ResultSet = checkNotNull(rows) { "no current row" }
    override fun getLong(index: Int): Long = row().getLong(index + 1)
    override fun getText(index: Int): String = row().getString(index + 1)
    override fun getDouble(index: Int): Double = row().getDouble(index + 1)
    override fun isNull(index: Int): Boolean = row().getObject(index + 1) == null
    override fun getColumnCount(): Int = ps.metaData.columnCount
    override fun getColumnName(index: Int): String = ps.metaData.getColumnLabel(index + 1)

    override fun close() {
        rows?.close()
        ps.close()
    }
}
