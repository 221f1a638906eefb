/*
 * Maps rows of the `orders` table to OrderEntity objects and back over Room's SQLite driver API.
 * Two statement adapters write whole rows, hand-built SELECTs read them back, and targeted UPDATE
 * and DELETE statements change state and sync bookkeeping. Every read follows the same path:
 * prepare a statement, bind arguments, resolve column indexes by name, step through rows building
 * OrderEntity values, then close the statement in a finally block. Enum columns pass as text
 * through one shared Converters instance in both directions. Suspending calls go through
 * performSuspending, with writes inside a transaction and reads marked read-only. The observe
 * methods return Flows from createFlow, which re-run their query whenever a watched table changes.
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
import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.SyncState

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements OrderDao against the RoomDatabase passed in. Every method borrows a connection from
 * that database for the length of one call, so the instance holds no connection of its own; its
 * only state is the converter and the two adapters set up at construction.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_NULLABLE")
public class OrderDao_Impl(
  private val db: RoomDatabase,
) : OrderDao {
  /**
   * One Converters instance serves every adapter and query here. It turns OrderState and SyncState
   * values into the text stored in the `state` and `syncState` columns, and that text back into
   * enums. Writes and reads must use the same pair of functions for a value to round-trip.
   */
  private val converters: Converters = Converters()

  /**
   * Writes a whole new row from an OrderEntity; built once in init and reused by insert on every
   * call.
   */
  private val insertAdapter: EntityInsertAdapter<OrderEntity>

  /**
   * Rewrites every column of the row whose localId matches the entity; used by update.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<OrderEntity>
  /**
   * Both adapters bind all sixteen columns in the same order. A column added to OrderEntity has to
   * be added to both SQL strings, both bind functions and every row-mapping block below.
   */
  init {
    this.insertAdapter = object : EntityInsertAdapter<OrderEntity>() {
      // With OR ABORT, a new row that breaks a table constraint makes SQLite abort this statement,
      // and the insert call throws instead of replacing or skipping the existing row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `orders` (`localId`,`odooId`,`sequenceNumber`,`sessionLocalId`,`createdAt`,`userId`,`total`,`taxTotal`,`state`,`syncState`,`syncError`,`employeeId`,`employeeName`,`customerId`,`customerName`,`posReference`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers follow the column list in createQuery, from 1 for localId through 16 for
      // posReference. Nullable fields get bindNull when empty, so the column stores SQL NULL
      // rather than a placeholder value.
      protected override fun bind(statement: SQLiteStatement, entity: OrderEntity) {
        statement.bindText(1, entity.localId)
        val _tmpOdooId: Long? = entity.odooId
        if (_tmpOdooId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpOdooId)
        }
        // sequenceNumber is an Int on the entity and is widened to Long, because SQLiteStatement
        // binds integers only as 64-bit values.
        statement.bindLong(3, entity.sequenceNumber.toLong())
        statement.bindText(4, entity.sessionLocalId)
        // createdAt is stored as the raw Long, the same number that the date-range and age-based
        // queries below compare against.
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.userId)
        // total and taxTotal are stored as 64-bit floating point; the value read back is the same
        // double that was bound.
        statement.bindDouble(7, entity.total)
        statement.bindDouble(8, entity.taxTotal)
        // Enum values go through the converter to text. That stored text is what the SQL literals
        // further down, such as 'PAID' and 'SYNCED', are compared against.
        val _tmp: String = this@OrderDao_Impl.converters.fromOrderState(entity.state)
        statement.bindText(9, _tmp)
        val _tmp_1: String = this@OrderDao_Impl.converters.fromSyncState(entity.syncState)
        statement.bindText(10, _tmp_1)
        // syncError and the employee, customer and posReference fields all follow the odooId
        // pattern: null binds NULL, anything else binds its value.
        val _tmpSyncError: String? = entity.syncError
        if (_tmpSyncError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSyncError)
        }
        val _tmpEmployeeId: Long? = entity.employeeId
        if (_tmpEmployeeId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpEmployeeId)
        }
        val _tmpEmployeeName: String? = entity.employeeName
        if (_tmpEmployeeName == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEmployeeName)
        }
        val _tmpCustomerId: Long? = entity.customerId
        if (_tmpCustomerId == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpCustomerId)
        }
        val _tmpCustomerName: String? = entity.customerName
        if (_tmpCustomerName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCustomerName)
        }
        val _tmpPosReference: String? = entity.posReference
        if (_tmpPosReference == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpPosReference)
        }
      }
    }
    this.updateAdapter = object : EntityDeleteOrUpdateAdapter<OrderEntity>() {
      // The WHERE clause is on localId. When no row has that localId, nothing is written and no
      // error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `orders` SET `localId` = ?,`odooId` = ?,`sequenceNumber` = ?,`sessionLocalId` = ?,`createdAt` = ?,`userId` = ?,`total` = ?,`taxTotal` = ?,`state` = ?,`syncState` = ?,`syncError` = ?,`employeeId` = ?,`employeeName` = ?,`customerId` = ?,`customerName` = ?,`posReference` = ? WHERE `localId` = ?"

      // Parameters 1 to 16 feed the SET list in the same order as the insert adapter; parameter 17
      // feeds the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: OrderEntity) {
        statement.bindText(1, entity.localId)
        val _tmpOdooId: Long? = entity.odooId
        if (_tmpOdooId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpOdooId)
        }
        statement.bindLong(3, entity.sequenceNumber.toLong())
        statement.bindText(4, entity.sessionLocalId)
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.userId)
        statement.bindDouble(7, entity.total)
        statement.bindDouble(8, entity.taxTotal)
        val _tmp: String = this@OrderDao_Impl.converters.fromOrderState(entity.state)
        statement.bindText(9, _tmp)
        val _tmp_1: String = this@OrderDao_Impl.converters.fromSyncState(entity.syncState)
        // The sync state is converted with the same function as on insert, so an update writes the
        // same text form that a fresh insert would.
        statement.bindText(10, _tmp_1)
        val _tmpSyncError: String? = entity.syncError
        if (_tmpSyncError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSyncError)
        }
        val _tmpEmployeeId: Long? = entity.employeeId
        if (_tmpEmployeeId == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpEmployeeId)
        }
        val _tmpEmployeeName: String? = entity.employeeName
        if (_tmpEmployeeName == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpEmployeeName)
        }
        val _tmpCustomerId: Long? = entity.customerId
        if (_tmpCustomerId == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpCustomerId)
        }
        val _tmpCustomerName: String? = entity.customerName
        if (_tmpCustomerName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCustomerName)
        }
        val _tmpPosReference: String? = entity.posReference
        if (_tmpPosReference == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpPosReference)
        }
        // The WHERE value is the entity's own localId, the same value written to the `localId`
        // column at parameter 1. Update can therefore find a row and overwrite its other columns,
        // but it never moves the row to a new localId; changing the key takes a delete and an
        // insert.
        statement.bindText(17, entity.localId)
      }
    }
  }

  /**
   * Runs the insert as a writable call inside a transaction (read-only false, in-transaction
   * true). The row is committed before the suspend call returns, and Flows watching `orders`
   * re-run afterwards. A constraint failure surfaces as an exception from this call.
   */
  public override suspend fun insert(order: OrderEntity): Unit = performSuspending(db, false, true)
      { _connection ->
    insertAdapter.insert(_connection, order)
  }

  /**
   * Uses the same transaction setup as insert. handle returns the number of rows changed, but that
   * count is dropped here, so updating an order that is not in the table completes without any
   * signal.
   */
  public override suspend fun update(order: OrderEntity): Unit = performSuspending(db, false, true)
      { _connection ->
    updateAdapter.handle(_connection, order)
  }

  /**
   * Looks up one order by localId and returns the mapped entity when a row exists, null otherwise.
   */
  public override suspend fun getById(localId: String): OrderEntity? {
    // LIMIT 1 means step yields at most one row, even if more than one row matched.
    val _sql: String = "SELECT * FROM orders WHERE localId = ? LIMIT 1"
    // The call is read-only and runs without a transaction, since a single SELECT needs none.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localId)
        // Column positions are resolved by name once, before stepping, so the reads below do not
        // depend on the table's column order. A missing column throws here rather than returning
        // wrong data.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        val _result: OrderEntity?
        if (_stmt.step()) {
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          // The column is read as a 64-bit value and narrowed with toInt, which keeps the low 32
          // bits. Values written through the insert adapter came from an Int, so they fit.
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          // The converter turns the column's text back into an OrderState. What happens for text
          // it does not recognise depends on Converters.
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp)
          val _tmpSyncState: SyncState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_1)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          // Arguments are positional, so their order must match the OrderEntity constructor's
          // parameter order. Swapping two fields of the same type, such as employeeName and
          // customerName, would still compile and would silently swap the data.
          _result = OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
        } else {
          _result = null
        }
        // The try block's value is returned after the finally block has closed the statement, so
        // performSuspending yields either the entity or null.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams every order, newest first. createFlow runs the query once when collection starts and
   * again whenever the `orders` table changes, emitting a fresh list each time; an empty table
   * emits an empty list.
   */
  public override fun observeAll(): Flow<List<OrderEntity>> {
    val _sql: String = "SELECT * FROM orders ORDER BY createdAt DESC"
    // Here false is the in-transaction flag. The table array is what the invalidation tracker
    // watches, so writes to other tables do not re-run this query.
    return createFlow(db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column lookup and row mapping repeat those in getById field for field. A change to
        // OrderEntity has to be made in each copy.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        // Rows are appended in the order SQLite returns them, which is the ORDER BY order, so the
        // list stays sorted by createdAt descending.
        val _result: MutableList<OrderEntity> = mutableListOf()
        // Loops until step returns false, building one entity per row; with no rows the list stays
        // empty.
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp)
          val _tmpSyncState: SyncState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_1)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          _item =
              OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
          _result.add(_item)
        }
        // Each re-run of the Flow prepares and closes its own statement, so no statement outlives
        // a single emission.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeAll: the same query and ordering, read once in a read-only call and
   * returned as a plain list.
   */
  public override suspend fun getAll(): List<OrderEntity> {
    val _sql: String = "SELECT * FROM orders ORDER BY createdAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        val _result: MutableList<OrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp)
          val _tmpSyncState: SyncState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_1)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          _item =
              OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams orders created in the half-open window startMillis <= createdAt < endMillis whose
   * session has a serverKey in candidates, newest first. An order whose sessionLocalId has no
   * matching row in `sessions` is dropped by the inner join.
   */
  public override fun observeByDateRange(
    startMillis: Long,
    endMillis: Long,
    candidates: List<String>,
  ): Flow<List<OrderEntity>> {
    // The SQL text is built once, outside the Flow block, because the number of placeholders
    // depends on candidates.size. The same string is reused on every re-run, so the candidate list
    // in effect is the one passed at call time.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT o.* FROM orders o")
    _stringBuilder.append("\n")
    _stringBuilder.append("        INNER JOIN sessions s ON s.localId = o.sessionLocalId")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE o.createdAt >= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND o.createdAt < ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND s.serverKey IN (")
    val _inputSize: Int = candidates.size
    // Appends one placeholder per candidate, separated by commas; for example, three candidates
    // give IN (?,?,?). With no candidates the clause becomes IN (), which SQLite accepts and
    // treats as false, so the Flow emits empty lists.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY o.createdAt DESC")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    // Watches both tables, so a change to a session row, such as its serverKey, re-runs the query
    // just as a change to any order does.
    return createFlow(db, false, arrayOf("orders", "sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Argument numbers track the SQL: 1 is startMillis, 2 is endMillis, and the candidates
        // fill 3 upward. Example: startMillis 1000, endMillis 2000 and candidates ["a", "b"] bind
        // ?1=1000, ?2=2000, ?3="a", ?4="b".
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endMillis)
        _argIndex = 3
        // Candidates bind as text in list order. A duplicate only repeats a value inside IN and
        // does not duplicate result rows.
        for (_item: String in candidates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // SELECT o.* returns only order columns, so the names resolve exactly as they do in the
        // single-table queries.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        val _result: MutableList<OrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: OrderEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp)
          val _tmpSyncState: SyncState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_1)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          _item_1 =
              OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every order whose syncState equals the given value, oldest first (createdAt
   * ascending), unlike the descending listings above.
   */
  public override suspend fun getBySyncState(syncState: SyncState): List<OrderEntity> {
    val _sql: String = "SELECT * FROM orders WHERE syncState = ? ORDER BY createdAt ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The filter value is converted with the same function the adapters use when writing, so
        // the comparison matches the stored text.
        val _tmp: String = this@OrderDao_Impl.converters.fromSyncState(syncState)
        _stmt.bindText(_argIndex, _tmp)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        val _result: MutableList<OrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfState)
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp_1)
          val _tmpSyncState: SyncState
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_2)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          _item =
              OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams every order whose syncState differs from the value passed as synced, newest first.
   * Whatever value the caller passes is the one excluded, so the result depends entirely on that
   * argument.
   */
  public override fun observePendingOrErrored(synced: SyncState): Flow<List<OrderEntity>> {
    val _sql: String = "SELECT * FROM orders WHERE syncState != ? ORDER BY createdAt DESC"
    return createFlow(db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Converted like any written value, so the != compares text with text.
        val _tmp: String = this@OrderDao_Impl.converters.fromSyncState(synced)
        _stmt.bindText(_argIndex, _tmp)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        val _result: MutableList<OrderEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfState)
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp_1)
          val _tmpSyncState: SyncState
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_2)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          _item =
              OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the number of orders whose stored syncState text is one of the three literals in the
   * SQL. Those literals are compared with the converter's output as plain text, so they must match
   * it exactly, case included, for rows to be counted.
   */
  public override fun observePendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM orders WHERE syncState IN ('PENDING', 'SYNCING', 'ERROR')"
    return createFlow(db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, so step normally succeeds and an empty table gives 0;
        // the else branch is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column, and the count is narrowed to Int.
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
   * Returns the highest sequenceNumber among the orders in one session. COALESCE turns the NULL
   * that MAX gives over no rows into 0; for example, sequence numbers 1, 2 and 5 return 5, and a
   * session with no orders returns 0.
   */
  public override suspend fun getMaxSequenceNumber(sessionLocalId: String): Int {
    val _sql: String = "SELECT COALESCE(MAX(sequenceNumber), 0) FROM orders WHERE sessionLocalId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionLocalId)
        val _result: Int
        // An aggregate query without GROUP BY returns one row even when nothing matches, so the 0
        // in the else branch is only a fallback.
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
   * Returns the session's orders whose stored state text is the literal PAID, sorted by
   * sequenceNumber ascending, which is numbering order rather than createdAt order. The literal
   * must match what converters.fromOrderState writes for the paid state.
   */
  public override suspend fun getPaidOrdersForSession(sessionLocalId: String): List<OrderEntity> {
    val _sql: String =
        "SELECT * FROM orders WHERE sessionLocalId = ? AND state = 'PAID' ORDER BY sequenceNumber ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionLocalId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfSequenceNumber: Int = getColumnIndexOrThrow(_stmt, "sequenceNumber")
        val _columnIndexOfSessionLocalId: Int = getColumnIndexOrThrow(_stmt, "sessionLocalId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfSyncError: Int = getColumnIndexOrThrow(_stmt, "syncError")
        val _columnIndexOfEmployeeId: Int = getColumnIndexOrThrow(_stmt, "employeeId")
        val _columnIndexOfEmployeeName: Int = getColumnIndexOrThrow(_stmt, "employeeName")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPosReference: Int = getColumnIndexOrThrow(_stmt, "posReference")
        val _result: MutableList<OrderEntity> = mutableListOf()
        // Rows arrive by sequenceNumber ascending; rows with equal numbers come back in no
        // guaranteed order.
        while (_stmt.step()) {
          val _item: OrderEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOdooId: Long?
          if (_stmt.isNull(_columnIndexOfOdooId)) {
            _tmpOdooId = null
          } else {
            _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          }
          val _tmpSequenceNumber: Int
          _tmpSequenceNumber = _stmt.getLong(_columnIndexOfSequenceNumber).toInt()
          val _tmpSessionLocalId: String
          _tmpSessionLocalId = _stmt.getText(_columnIndexOfSessionLocalId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpTaxTotal: Double
          _tmpTaxTotal = _stmt.getDouble(_columnIndexOfTaxTotal)
          val _tmpState: OrderState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfState)
          _tmpState = this@OrderDao_Impl.converters.toOrderState(_tmp)
          val _tmpSyncState: SyncState
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = this@OrderDao_Impl.converters.toSyncState(_tmp_1)
          val _tmpSyncError: String?
          if (_stmt.isNull(_columnIndexOfSyncError)) {
            _tmpSyncError = null
          } else {
            _tmpSyncError = _stmt.getText(_columnIndexOfSyncError)
          }
          val _tmpEmployeeId: Long?
          if (_stmt.isNull(_columnIndexOfEmployeeId)) {
            _tmpEmployeeId = null
          } else {
            _tmpEmployeeId = _stmt.getLong(_columnIndexOfEmployeeId)
          }
          val _tmpEmployeeName: String?
          if (_stmt.isNull(_columnIndexOfEmployeeName)) {
            _tmpEmployeeName = null
          } else {
            _tmpEmployeeName = _stmt.getText(_columnIndexOfEmployeeName)
          }
          val _tmpCustomerId: Long?
          if (_stmt.isNull(_columnIndexOfCustomerId)) {
            _tmpCustomerId = null
          } else {
            _tmpCustomerId = _stmt.getLong(_columnIndexOfCustomerId)
          }
          val _tmpCustomerName: String?
          if (_stmt.isNull(_columnIndexOfCustomerName)) {
            _tmpCustomerName = null
          } else {
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          }
          val _tmpPosReference: String?
          if (_stmt.isNull(_columnIndexOfPosReference)) {
            _tmpPosReference = null
          } else {
            _tmpPosReference = _stmt.getText(_columnIndexOfPosReference)
          }
          _item =
              OrderEntity(_tmpLocalId,_tmpOdooId,_tmpSequenceNumber,_tmpSessionLocalId,_tmpCreatedAt,_tmpUserId,_tmpTotal,_tmpTaxTotal,_tmpState,_tmpSyncState,_tmpSyncError,_tmpEmployeeId,_tmpEmployeeName,_tmpCustomerId,_tmpCustomerName,_tmpPosReference)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the outcome of a sync for one order by setting syncState, odooId and syncError
   * together. posReference and every other column are left as they are.
   */
  public override suspend fun updateSyncResult(
    localId: String,
    syncState: SyncState,
    odooId: Long?,
    syncError: String?,
  ): Unit {
    val _sql: String =
        "UPDATE orders SET syncState = ?, odooId = ?, syncError = ? WHERE localId = ?"
    // Writes run in a transaction (read-only false, in-transaction true), so Flows watching
    // `orders` re-query after the commit.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = this@OrderDao_Impl.converters.fromSyncState(syncState)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        // A null odooId writes NULL and clears any id recorded earlier, so callers must pass the
        // existing id again if it should be kept.
        if (odooId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, odooId)
        }
        _argIndex = 3
        // The same holds for syncError: passing null clears a previous error message.
        if (syncError == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, syncError)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, localId)
        // step runs the UPDATE, which matches zero or one row by localId. A missing order changes
        // nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overload that also writes posReference. Passing null here sets posReference to NULL, whereas
   * the four-argument version leaves it untouched.
   */
  public override suspend fun updateSyncResult(
    localId: String,
    syncState: SyncState,
    odooId: Long?,
    syncError: String?,
    posReference: String?,
  ): Unit {
    val _sql: String =
        "UPDATE orders SET syncState = ?, odooId = ?, syncError = ?, posReference = ? WHERE localId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = this@OrderDao_Impl.converters.fromSyncState(syncState)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        if (odooId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, odooId)
        }
        _argIndex = 3
        if (syncError == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, syncError)
        }
        _argIndex = 4
        if (posReference == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, posReference)
        }
        _argIndex = 5
        // localId is bound last because its placeholder comes last in the SQL, after the four SET
        // values.
        _stmt.bindText(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the `state` column of one order; sync fields stay as they were. If no row has
   * that localId, nothing changes.
   */
  public override suspend fun updateState(localId: String, state: OrderState): Unit {
    val _sql: String = "UPDATE orders SET state = ? WHERE localId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String = this@OrderDao_Impl.converters.fromOrderState(state)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindText(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes orders whose stored syncState is the literal SYNCED and whose createdAt is strictly
   * below beforeMillis, and returns how many rows were removed. Example: with beforeMillis 5000, a
   * synced row created at 4999 is deleted and one created at 5000 is kept.
   */
  public override suspend fun deleteSyncedOlderThan(beforeMillis: Long): Int {
    val _sql: String = "DELETE FROM orders WHERE syncState = 'SYNCED' AND createdAt < ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, beforeMillis)
        // step executes the whole DELETE in one call; a DELETE yields no rows to read.
        _stmt.step()
        // Reads SQLite's changes() count for this connection. It is taken right after step and
        // inside the same transaction, so it reflects this DELETE.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes one order by localId. No count is returned, so deleting an unknown id completes
   * without any signal.
   */
  public override suspend fun deleteById(localId: String): Unit {
    val _sql: String = "DELETE FROM orders WHERE localId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every order whose stored syncState is anything other than the literal SYNCED, pending
   * and errored alike, and returns the number removed. The result is 0 when all rows are synced or
   * the table is empty.
   */
  public override suspend fun deleteAllNotSynced(): Int {
    val _sql: String = "DELETE FROM orders WHERE syncState != 'SYNCED'"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are no arguments to bind, because the filter is a literal in the SQL.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because the converter used here is created by the converters field, so the
     * database does not need to supply a converter instance for this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
