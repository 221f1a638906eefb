/*
 * Stores and reads `sessions` rows as SessionEntity objects through a RoomDatabase, implementing
 * SessionDao. Writes go through a reusable insert adapter or a parameterized UPDATE. Reads prepare
 * a statement on the connection that performSuspending supplies, bind arguments, resolve column
 * indexes by name, step through rows and close the statement in finally. observeAllSessions
 * instead uses createFlow watching the "sessions" table, so its query runs again after writes to
 * that table. Only odooSessionId and closedAt are handled as nullable; the other columns are
 * always bound and read as non-null values.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.syvera.pos.data.local.entity.SessionEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class SessionDao_Impl(
  __db: RoomDatabase,
) : SessionDao {
  /**
   * Database that every query and write in this class runs against; assigned once in init and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * One adapter is built in init and reused for every upsert call, so its SQL and binding logic
   * live in one place.
   */
  private val __insertAdapterOfSessionEntity: EntityInsertAdapter<SessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSessionEntity = object : EntityInsertAdapter<SessionEntity>() {
      // The column order in this statement fixes the parameter indexes 1 to 7 that bind uses, so
      // reordering columns here requires the same change in bind. OR REPLACE means a row that
      // conflicts on a key replaces the stored row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sessions` (`localId`,`odooSessionId`,`configId`,`state`,`openedAt`,`serverKey`,`closedAt`) VALUES (?,?,?,?,?,?,?)"

      // Binds fields by position. The nullable odooSessionId and closedAt use bindNull when
      // absent, so the column holds SQL NULL rather than a number.
      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.localId)
        val _tmpOdooSessionId: Long? = entity.odooSessionId
        if (_tmpOdooSessionId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpOdooSessionId)
        }
        statement.bindLong(3, entity.configId)
        statement.bindText(4, entity.state)
        statement.bindLong(5, entity.openedAt)
        statement.bindText(6, entity.serverKey)
        val _tmpClosedAt: Long? = entity.closedAt
        if (_tmpClosedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpClosedAt)
        }
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so the single insert is applied
   * as one transactional write.
   */
  public override suspend fun upsert(session: SessionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSessionEntity.insert(_connection, session)
  }

  /**
   * The SQL is built per call because the number of IN placeholders depends on candidates. For
   * example, ["a","b"] produces "... serverKey IN (?,?) ORDER BY openedAt DESC LIMIT 1". Only rows
   * with state 'opened' qualify, the largest openedAt among them wins, and no match returns null.
   */
  public override suspend fun getCurrentOpenSession(candidates: List<String>): SessionEntity? {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM sessions WHERE state = 'opened' AND serverKey IN (")
    val _inputSize: Int = candidates.size
    // Appends one "?" per candidate, separated by commas. With an empty list, nothing is appended
    // between the parentheses.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY openedAt DESC LIMIT 1")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind indexes start at 1 and follow the list order, so the n-th candidate fills the n-th
        // placeholder.
        var _argIndex: Int = 1
        for (_item: String in candidates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Indexes are looked up by column name once, before any row is read, so the order of
        // columns returned by SELECT * does not matter. A missing column throws here rather than
        // producing wrong reads later.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooSessionId: Int = getColumnIndexOrThrow(_stmt, "odooSessionId")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "configId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        // Only the first row is read, matching LIMIT 1. When step reports no row, the result is
        // null.
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          // isNull is checked before getLong because reading a NULL column as a long would not
          // give back null.
          val _tmpOdooSessionId: Long?
          if (_stmt.isNull(_columnIndexOfOdooSessionId)) {
            _tmpOdooSessionId = null
          } else {
            _tmpOdooSessionId = _stmt.getLong(_columnIndexOfOdooSessionId)
          }
          val _tmpConfigId: Long
          _tmpConfigId = _stmt.getLong(_columnIndexOfConfigId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          _result =
              SessionEntity(_tmpLocalId,_tmpOdooSessionId,_tmpConfigId,_tmpState,_tmpOpenedAt,_tmpServerKey,_tmpClosedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches localId exactly. LIMIT 1 caps the result at one row, and an unknown id yields null.
   */
  public override suspend fun getById(localId: String): SessionEntity? {
    val _sql: String = "SELECT * FROM sessions WHERE localId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooSessionId: Int = getColumnIndexOrThrow(_stmt, "odooSessionId")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "configId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooSessionId: Long?
          if (_stmt.isNull(_columnIndexOfOdooSessionId)) {
            _tmpOdooSessionId = null
          } else {
            _tmpOdooSessionId = _stmt.getLong(_columnIndexOfOdooSessionId)
          }
          val _tmpConfigId: Long
          _tmpConfigId = _stmt.getLong(_columnIndexOfConfigId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          _result =
              SessionEntity(_tmpLocalId,_tmpOdooSessionId,_tmpConfigId,_tmpState,_tmpOpenedAt,_tmpServerKey,_tmpClosedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not a suspend function. The returned Flow runs the query on collection and again whenever
   * "sessions" is invalidated, each time emitting the full list ordered newest openedAt first. An
   * empty table emits an empty list.
   */
  public override fun observeAllSessions(): Flow<List<SessionEntity>> {
    val _sql: String = "SELECT * FROM sessions ORDER BY openedAt DESC"
    // false is passed for the transaction flag and the table array lists only "sessions", so
    // changes to other tables do not re-run this query.
    return createFlow(__db, false, arrayOf("sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooSessionId: Int = getColumnIndexOrThrow(_stmt, "odooSessionId")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "configId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _result: MutableList<SessionEntity> = mutableListOf()
        // Collects every row. The loop stops when step returns false, so a table with no rows
        // leaves the list empty.
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooSessionId: Long?
          if (_stmt.isNull(_columnIndexOfOdooSessionId)) {
            _tmpOdooSessionId = null
          } else {
            _tmpOdooSessionId = _stmt.getLong(_columnIndexOfOdooSessionId)
          }
          val _tmpConfigId: Long
          _tmpConfigId = _stmt.getLong(_columnIndexOfConfigId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          _item =
              SessionEntity(_tmpLocalId,_tmpOdooSessionId,_tmpConfigId,_tmpState,_tmpOpenedAt,_tmpServerKey,_tmpClosedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as observeAllSessions but returns one snapshot, read-only and outside a
   * transaction.
   */
  public override suspend fun getAll(): List<SessionEntity> {
    val _sql: String = "SELECT * FROM sessions ORDER BY openedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooSessionId: Int = getColumnIndexOrThrow(_stmt, "odooSessionId")
        val _columnIndexOfConfigId: Int = getColumnIndexOrThrow(_stmt, "configId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfClosedAt: Int = getColumnIndexOrThrow(_stmt, "closedAt")
        val _result: MutableList<SessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooSessionId: Long?
          if (_stmt.isNull(_columnIndexOfOdooSessionId)) {
            _tmpOdooSessionId = null
          } else {
            _tmpOdooSessionId = _stmt.getLong(_columnIndexOfOdooSessionId)
          }
          val _tmpConfigId: Long
          _tmpConfigId = _stmt.getLong(_columnIndexOfConfigId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpClosedAt: Long?
          if (_stmt.isNull(_columnIndexOfClosedAt)) {
            _tmpClosedAt = null
          } else {
            _tmpClosedAt = _stmt.getLong(_columnIndexOfClosedAt)
          }
          _item =
              SessionEntity(_tmpLocalId,_tmpOdooSessionId,_tmpConfigId,_tmpState,_tmpOpenedAt,_tmpServerKey,_tmpClosedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets state to 'closed' and records closedAt for one localId. Afterwards getCurrentOpenSession
   * no longer returns that row, because it requires state 'opened'. A localId that matches no row
   * changes nothing and does not raise an error.
   */
  public override suspend fun markClosed(localId: String, closedAt: Long): Unit {
    val _sql: String = "UPDATE sessions SET state = 'closed', closedAt = ? WHERE localId = ?"
    // Unlike the reads, this runs as a write inside a transaction, like upsert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Index 1 is closedAt and index 2 is localId, matching the order of the "?" marks in the
        // UPDATE text.
        _stmt.bindLong(_argIndex, closedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, localId)
        // A single step executes the UPDATE. Its return value is not used, so the number of
        // affected rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to String or Long, so no type
     * converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
