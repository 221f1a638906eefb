/*
 * Implements the SyncQueueDao contract over the `sync_queue` table, which holds queued outbound
 * operations with their payload, attempt count, last error, status, priority and keys. Writes go
 * through two adapters built once in init, or through hand-prepared UPDATE and DELETE statements,
 * and all of them run in performSuspending on a writable connection inside a transaction. One-shot
 * reads use read-only connections, while the Flow methods use createFlow so they query again
 * whenever `sync_queue` changes. Every read that returns entities maps the same eleven columns by
 * name into SyncQueueEntity, turning operationType and status text back into enums through the
 * shared Converters instance. The selection queries pick PENDING or FAILED rows, rank them by
 * priority and then age, and limit them to server keys the caller supplies.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.syvera.pos.data.local.Converters
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Each method prepares its statement, binds arguments by 1-based index, steps it and closes it in
 * a finally block. An exception from binding, a missing column or a converter therefore still
 * releases the statement. The suppressions cover unchecked casts and the underscore-prefixed local
 * names used throughout.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SyncQueueDao_Impl(
  __db: RoomDatabase,
) : SyncQueueDao {
  /**
   * Database that every query and Flow here runs against; it is assigned once in init and shared
   * by all methods.
   */
  private val __db: RoomDatabase

  /**
   * Single Converters instance used for both directions of the enum mapping, so text written by
   * the adapters and by markAttempt is the text read back by toSyncOperationType and
   * toSyncQueueStatus. The quoted status and operation literals in the SQL below match rows only
   * if the converter writes exactly those spellings.
   */
  private val __converters: Converters = Converters()

  /**
   * Prepared once in init and reused by insert; it binds all eleven columns in declaration order.
   */
  private val __insertAdapterOfSyncQueueEntity: EntityInsertAdapter<SyncQueueEntity>

  /**
   * Used by update; it matches the target row by its id and overwrites every column, not only the
   * changed ones.
   */
  private val __updateAdapterOfSyncQueueEntity: EntityDeleteOrUpdateAdapter<SyncQueueEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncQueueEntity = object : EntityInsertAdapter<SyncQueueEntity>() {
      // `nullif(?, 0)` turns an id of 0 into NULL, which leaves the key to the database; any other
      // id is stored as given. OR ABORT makes a constraint clash, such as an id already present,
      // fail the statement and throw instead of replacing the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sync_queue` (`id`,`operationType`,`payloadJson`,`createdAt`,`attemptCount`,`lastError`,`status`,`priority`,`correlationId`,`serverKey`,`conflictData`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 11 follow the column list in createQuery exactly; reordering
      // one without the other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: SyncQueueEntity) {
        statement.bindLong(1, entity.id)
        // Enum fields are stored as text through the converter, so the SQL filters in the queries
        // below can compare them against string literals.
        val _tmp: String = __converters.fromSyncOperationType(entity.operationType)
        statement.bindText(2, _tmp)
        statement.bindText(3, entity.payloadJson)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.attemptCount.toLong())
        // lastError and conflictData are the only nullable fields, so they alone get an explicit
        // bindNull branch; every other field is bound directly.
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastError)
        }
        val _tmp_1: String = __converters.fromSyncQueueStatus(entity.status)
        statement.bindText(7, _tmp_1)
        statement.bindLong(8, entity.priority.toLong())
        statement.bindText(9, entity.correlationId)
        statement.bindText(10, entity.serverKey)
        val _tmpConflictData: String? = entity.conflictData
        if (_tmpConflictData == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpConflictData)
        }
      }
    }
    this.__updateAdapterOfSyncQueueEntity = object : EntityDeleteOrUpdateAdapter<SyncQueueEntity>() {
      // The SET list repeats all eleven columns and the WHERE clause matches on id, so position 12
      // carries the lookup key. If no row has that id, the statement changes nothing and raises no
      // error.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `sync_queue` SET `id` = ?,`operationType` = ?,`payloadJson` = ?,`createdAt` = ?,`attemptCount` = ?,`lastError` = ?,`status` = ?,`priority` = ?,`correlationId` = ?,`serverKey` = ?,`conflictData` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncQueueEntity) {
        statement.bindLong(1, entity.id)
        val _tmp: String = __converters.fromSyncOperationType(entity.operationType)
        statement.bindText(2, _tmp)
        statement.bindText(3, entity.payloadJson)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.attemptCount.toLong())
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLastError)
        }
        val _tmp_1: String = __converters.fromSyncQueueStatus(entity.status)
        statement.bindText(7, _tmp_1)
        statement.bindLong(8, entity.priority.toLong())
        statement.bindText(9, entity.correlationId)
        statement.bindText(10, entity.serverKey)
        val _tmpConflictData: String? = entity.conflictData
        if (_tmpConflictData == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpConflictData)
        }
        // Position 12 is the WHERE id and takes the same entity.id as position 1, so an update
        // never changes the key itself.
        statement.bindLong(12, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction and returns the row id of the new row,
   * which is the database-chosen key when the entity's id was 0.
   */
  public override suspend fun insert(entry: SyncQueueEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfSyncQueueEntity.insertAndReturnId(_connection, entry)
    _result
  }

  /**
   * Updates by primary key through the update adapter. The adapter's changed-row count is
   * discarded, so callers cannot tell whether a row matched.
   */
  public override suspend fun update(entry: SyncQueueEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSyncQueueEntity.handle(_connection, entry)
  }

  /**
   * Returns CREATE_ORDER queue rows that are PENDING or FAILED and whose order belongs to a
   * session with one of the given server keys, highest priority first. The SQL is built at call
   * time because the IN list needs one placeholder per candidate.
   */
  public override suspend fun getPendingOrderedFifo(candidates: List<String>): List<SyncQueueEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT sq.* FROM sync_queue sq")
    _stringBuilder.append("\n")
    // The queue row's correlationId is joined to an order's localId, and that order's
    // sessionLocalId to a session. Rows whose order or session is not stored locally are therefore
    // dropped by the inner joins.
    _stringBuilder.append("        INNER JOIN orders o ON o.localId = sq.correlationId")
    _stringBuilder.append("\n")
    _stringBuilder.append("        INNER JOIN sessions s ON s.localId = o.sessionLocalId")
    _stringBuilder.append("\n")
    // IN_PROGRESS, SYNCED and CANCELLED rows are excluded, so an entry already being sent is not
    // handed out again.
    _stringBuilder.append("        WHERE sq.operationType = 'CREATE_ORDER' AND sq.status IN ('PENDING', 'FAILED')")
    _stringBuilder.append("\n")
    _stringBuilder.append("          AND s.serverKey IN (")
    // The placeholder count is taken from the list size here, and the bind loop below must bind
    // exactly that many values.
    val _inputSize: Int = candidates.size
    // Appends one '?' per candidate, separated by commas. Three candidates give `IN (?,?,?)`. An
    // empty list gives `IN ()`, which SQLite treats as an empty set, so the method returns an
    // empty list.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    // Priority is compared first and age second. A row with priority 5 created at 200 comes before
    // one with priority 1 created at 100, and rows with equal priority come out oldest first.
    _stringBuilder.append("        ORDER BY sq.priority DESC, sq.createdAt ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    // Read-only and outside a transaction; the statement is prepared on the connection lent for
    // this block and is closed before the block returns.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Candidates are bound in list order starting at index 1, matching the appended
        // placeholders one for one.
        var _argIndex: Int = 1
        for (_item: String in candidates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once, before stepping, because `sq.*` yields only
        // sync_queue's columns. A missing column throws here instead of producing a partial list.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        val _result: MutableList<SyncQueueEntity> = mutableListOf()
        // Each step advances to the next row and the loop ends when step returns false. The
        // returned list keeps the ORDER BY sequence.
        while (_stmt.step()) {
          val _item_1: SyncQueueEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          // The stored text is mapped back to the enum; what happens for text with no matching
          // constant is up to Converters.
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          // attemptCount and priority are read as 64-bit integers and narrowed to Int to fit the
          // entity fields.
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          // isNull is checked before getText so that a NULL column becomes a Kotlin null instead
          // of being read as text.
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          // Arguments are passed by position, so their order must match the order of the
          // SyncQueueEntity constructor's parameters.
          _item_1 = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
          _result.add(_item_1)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a getter or converter throws partway
        // through the loop.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same ranking as getPendingOrderedFifo, but for the catalog, stock, purchase order and
   * supplier operation types. The server key is read from the queue row itself instead of through
   * orders and sessions.
   */
  public override suspend fun getPendingProductsOrderedFifo(candidates: List<String>): List<SyncQueueEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT * FROM sync_queue")
    _stringBuilder.append("\n")
    // This operation-type list is repeated word for word in observeProductQueue and
    // countFailedCatalogEntries; adding a type to one of them leaves the other two unchanged.
    _stringBuilder.append("        WHERE operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT', 'DELETE_PRODUCT', 'RESTORE_PRODUCT', 'RECEIVE_STOCK', 'UPDATE_LOT', 'CREATE_PURCHASE_ORDER', 'RECEIVE_PURCHASE_ORDER', 'CREATE_SUPPLIER', 'UPDATE_PURCHASE_ORDER') AND status IN ('PENDING', 'FAILED')")
    _stringBuilder.append("\n")
    // Filters on the queue row's own serverKey. An empty candidates list gives `IN ()` and no
    // rows.
    _stringBuilder.append("          AND serverKey IN (")
    val _inputSize: Int = candidates.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY priority DESC, createdAt ASC")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in candidates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        val _result: MutableList<SyncQueueEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: SyncQueueEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _item_1 = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the current PENDING or FAILED catalog-type rows, newest first by createdAt, and emits
   * again whenever sync_queue is written. It ignores priority and server keys, so it can list rows
   * that getPendingProductsOrderedFifo would leave out.
   */
  public override fun observeProductQueue(): Flow<List<SyncQueueEntity>> {
    val _sql: String = "SELECT * FROM sync_queue WHERE operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT', 'DELETE_PRODUCT', 'RESTORE_PRODUCT', 'RECEIVE_STOCK', 'UPDATE_LOT', 'CREATE_PURCHASE_ORDER', 'RECEIVE_PURCHASE_ORDER', 'CREATE_SUPPLIER', 'UPDATE_PURCHASE_ORDER') AND status IN ('PENDING', 'FAILED') ORDER BY createdAt DESC"
    // createFlow watches only `sync_queue`, so writes to other tables do not start a new query.
    // The false argument runs the query outside a transaction.
    return createFlow(__db, false, arrayOf("sync_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        // The block runs the whole query and mapping again on each emission, building a new list
        // every time.
        val _result: MutableList<SyncQueueEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SyncQueueEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _item = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a queue row for a correlation id regardless of status or operation type, and returns
   * null when none exists.
   */
  public override suspend fun getByCorrelationId(correlationId: String): SyncQueueEntity? {
    // LIMIT 1 has no ORDER BY here, so if several rows share the correlation id, SQLite decides
    // which one comes back.
    val _sql: String = "SELECT * FROM sync_queue WHERE correlationId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, correlationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        // Only one step is made; a false step means no match and gives null instead of an
        // exception.
        val _result: SyncQueueEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _result = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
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
   * Finds the most recent queued create or update of a product for this correlation id that is
   * still PENDING or FAILED.
   */
  public override suspend fun getPendingProductUpsertEntry(correlationId: String): SyncQueueEntity? {
    // trimMargin strips everything up to each '|', so the SQL keeps its own indentation. ORDER BY
    // createdAt DESC makes the newest entry win: of rows created at 100 and 250, the one at 250 is
    // returned.
    val _sql: String = """
        |
        |        SELECT * FROM sync_queue
        |        WHERE correlationId = ?
        |          AND operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT')
        |          AND status IN ('PENDING', 'FAILED')
        |        ORDER BY createdAt DESC LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, correlationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        val _result: SyncQueueEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _result = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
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
   * Returns a PENDING or FAILED CREATE_PURCHASE_ORDER entry for this correlation id, or null. With
   * no ORDER BY, any one of several matches may be returned.
   */
  public override suspend fun getPendingCreatePurchaseOrderEntry(correlationId: String): SyncQueueEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM sync_queue
        |        WHERE correlationId = ?
        |          AND operationType = 'CREATE_PURCHASE_ORDER'
        |          AND status IN ('PENDING', 'FAILED')
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, correlationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        val _result: SyncQueueEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _result = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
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
   * Mirrors getPendingCreatePurchaseOrderEntry for UPDATE_PURCHASE_ORDER. IN_PROGRESS rows are not
   * matched, so an entry that is already being sent reads as absent.
   */
  public override suspend fun getPendingUpdatePurchaseOrderEntry(correlationId: String): SyncQueueEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM sync_queue
        |        WHERE correlationId = ?
        |          AND operationType = 'UPDATE_PURCHASE_ORDER'
        |          AND status IN ('PENDING', 'FAILED')
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, correlationId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        val _result: SyncQueueEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _result = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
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
   * Reports whether stock receipts or lot updates tied to a product are still unsent, counting
   * IN_PROGRESS rows as well as PENDING and FAILED ones.
   */
  public override suspend fun hasPendingStockForProduct(productId: String): Boolean {
    // `||` binds tighter than LIKE, so the second test is `correlationId LIKE productId || ':%'`.
    // For productId `p1` it matches `p1` and `p1:lot7` but not `p10`, because the colon must
    // follow the id directly.
    val _sql: String = """
        |
        |        SELECT COUNT(*) > 0 FROM sync_queue
        |        WHERE operationType IN ('RECEIVE_STOCK', 'UPDATE_LOT')
        |          AND status IN ('PENDING', 'FAILED', 'IN_PROGRESS')
        |          AND (correlationId = ? OR correlationId LIKE ? || ':%')
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        // The same productId fills both placeholders: one for the exact match and one as the
        // prefix of the LIKE pattern.
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        val _result: Boolean
        // COUNT(*) always produces one row, so the column here holds 1 or 0; the false branch is
        // only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The column is read by position 0 because the single result column is an expression
          // with no table column name to look up.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts FAILED catalog-type entries whose own serverKey is among the candidates; PENDING and
   * IN_PROGRESS rows are not counted. An empty candidates list gives `IN ()` and a count of 0.
   */
  public override suspend fun countFailedCatalogEntries(candidates: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT COUNT(*) FROM sync_queue")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT', 'DELETE_PRODUCT', 'RESTORE_PRODUCT', 'RECEIVE_STOCK', 'UPDATE_LOT', 'CREATE_PURCHASE_ORDER', 'RECEIVE_PURCHASE_ORDER', 'CREATE_SUPPLIER', 'UPDATE_PURCHASE_ORDER')")
    _stringBuilder.append("\n")
    _stringBuilder.append("          AND status = 'FAILED' AND serverKey IN (")
    val _inputSize: Int = candidates.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in candidates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: Int
        // An aggregate query returns one row even when nothing matches, so an empty match reads as
        // 0 from the column instead of reaching the else branch.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count of rows in PENDING or IN_PROGRESS, emitted again after each write to sync_queue.
   * FAILED rows are left out here and counted by observeErrorCount instead.
   */
  public override fun observeWaitingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sync_queue WHERE status IN ('PENDING', 'IN_PROGRESS')"
    return createFlow(__db, false, arrayOf("sync_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count of FAILED rows. Each row holds a single status, so waiting plus error equals
   * observeOutstandingCount: 3 PENDING, 1 IN_PROGRESS and 2 FAILED give counts of 4, 2 and 6.
   */
  public override fun observeErrorCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sync_queue WHERE status = 'FAILED'"
    return createFlow(__db, false, arrayOf("sync_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every queue row in any status, SYNCED and CANCELLED ones included, newest first, and
   * emits again on each change to sync_queue.
   */
  public override fun observeAll(): Flow<List<SyncQueueEntity>> {
    val _sql: String = "SELECT * FROM sync_queue ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("sync_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operationType")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfCorrelationId: Int = getColumnIndexOrThrow(_stmt, "correlationId")
        val _columnIndexOfServerKey: Int = getColumnIndexOrThrow(_stmt, "serverKey")
        val _columnIndexOfConflictData: Int = getColumnIndexOrThrow(_stmt, "conflictData")
        val _result: MutableList<SyncQueueEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SyncQueueEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpOperationType: SyncOperationType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfOperationType)
          _tmpOperationType = __converters.toSyncOperationType(_tmp)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpStatus: SyncQueueStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __converters.toSyncQueueStatus(_tmp_1)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpCorrelationId: String
          _tmpCorrelationId = _stmt.getText(_columnIndexOfCorrelationId)
          val _tmpServerKey: String
          _tmpServerKey = _stmt.getText(_columnIndexOfServerKey)
          val _tmpConflictData: String?
          if (_stmt.isNull(_columnIndexOfConflictData)) {
            _tmpConflictData = null
          } else {
            _tmpConflictData = _stmt.getText(_columnIndexOfConflictData)
          }
          _item = SyncQueueEntity(_tmpId,_tmpOperationType,_tmpPayloadJson,_tmpCreatedAt,_tmpAttemptCount,_tmpLastError,_tmpStatus,_tmpPriority,_tmpCorrelationId,_tmpServerKey,_tmpConflictData)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count of unfinished rows, covering PENDING, FAILED and IN_PROGRESS; SYNCED and CANCELLED
   * rows are excluded.
   */
  public override fun observeOutstandingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sync_queue WHERE status IN ('PENDING', 'FAILED', 'IN_PROGRESS')"
    return createFlow(__db, false, arrayOf("sync_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records one send attempt by setting the new status and last error and raising attemptCount by
   * one in the same statement. A row with attemptCount 2 ends at 3. Passing a null error clears
   * lastError, and an unknown id changes no row and raises no error.
   */
  public override suspend fun markAttempt(
    id: Long,
    status: SyncQueueStatus,
    error: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_queue SET status = ?, attemptCount = attemptCount + 1, lastError = ? WHERE id = ?"
    // The increment happens in SQL rather than from a value the caller read earlier, so the count
    // stays correct even if the caller's entity is out of date.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Status goes through the same converter as the insert adapter, so the stored text matches
      // what the status filters compare against.
      val _tmp: String = __converters.fromSyncQueueStatus(status)
      _stmt.bindText(_argIndex, _tmp)
      _argIndex = 2
      if (error == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, error)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      // A single step runs the UPDATE; it returns no rows, so its result is not checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks every row with this correlation id as CANCELLED, whatever its current status, SYNCED and
   * IN_PROGRESS included. The rows stay in the table. The pending queries skip them because they
   * accept only PENDING or FAILED, and the count flows emit again.
   */
  public override suspend fun cancelByCorrelationId(correlationId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_queue SET status = 'CANCELLED' WHERE correlationId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, correlationId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes SYNCED rows created strictly before beforeMillis and returns how many were deleted.
   * With beforeMillis 1000, a row created at 999 is removed and one created at 1000 is kept; rows
   * in any other status are never removed here.
   */
  public override suspend fun deleteSyncedOlderThan(beforeMillis: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_queue WHERE status = 'SYNCED' AND createdAt < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, beforeMillis)
      _stmt.step()
      // Read on the same connection right after step, so the count reflects this DELETE and not an
      // earlier statement.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all rows with this correlation id in any status, unlike cancelByCorrelationId, which
   * keeps them; nothing fails if no row matches.
   */
  public override suspend fun deleteByCorrelationId(correlationId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_queue WHERE correlationId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, correlationId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one row by primary key; a missing id deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_queue WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row in PENDING, FAILED or IN_PROGRESS, so rows being sent are removed too, and
   * returns the number deleted. SYNCED and CANCELLED rows remain.
   */
  public override suspend fun deleteAllPendingOrFailed(): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_queue WHERE status IN ('PENDING', 'FAILED', 'IN_PROGRESS')"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns an empty list, so the database does not have to supply a converter instance for this
   * DAO; __converters is created directly in its field initializer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
